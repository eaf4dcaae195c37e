/*
 * Tests LoginActivity's phone and password login, its three social sign-ins and its double-back
 * exit against the demo cloud. Static helpers build the activity, type, click and drain the main
 * looper, then read the latest toast or the next started activity. logsIn and profile call the
 * account manager directly to see the cloud's state apart from the screen. Three system properties
 * give the social sign-ins their identities, so clearSettings removes them after each test.
 */
package com.tordalor.loginmode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.Answer;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.activity.MainActivity2;
import com.dalrerel.suporairclear.application.MainApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup takes the activity through create, start and resume; the intent may be null for a
     * plain launch.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks and then drains the main looper, so the callbacks started by the click have run.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Types text into a field, taps a button and returns the toast that shows then. */
    static String submit(Activity activity, int field, String text, int button) {
        type(activity, field, text);
        click(activity, button);
        return toast();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each started activity is seen once
     * and a second call gives null.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Null means nothing was started, which lets asserts check that the screen stayed.
     */
    static String nextName(Activity activity) {
        Intent intent = next(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether the cloud accepts this phone and password now. */
    static boolean logsIn(String phone, String password) {
        // A one-element array lets the anonymous callback set the result; it stays false when the
        // error callback runs or no answer has come by the idle.
        final boolean[] ok = {false};
        AC.accountMgr().login(phone, password, new PayloadCallback<com.bradalin.service.ACUserInfo>() {
            @Override
            public void success(com.bradalin.service.ACUserInfo user) {
                ok[0] = true;
            }

            @Override
            public void error(ACException e) {
            }
        });
        idle();
        return ok[0];
    }

    static ACObject profile() {
        // Stays null when the profile read fails.
        final ACObject[] profile = {null};
        AC.accountMgr().getUserProfile(new PayloadCallback<ACObject>() {
            @Override
            public void success(ACObject payload) {
                profile[0] = payload;
            }

            @Override
            public void error(ACException e) {
            }
        });
        idle();
        return profile[0];
    }

    @After
    public void clearSettings() {
        // Without these properties the social sign-ins get no identity, which the first part of
        // the social test needs.
        System.clearProperty("tencent.login");
        System.clearProperty("umeng.login.sina");
        System.clearProperty("umeng.login.weixin");
    }

    @Test
    public void phoneAndPasswordLogInThenSessionSkipsAndPhoneIsPrefilled() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.login_edit_phone, "13800000001");
        type(login, R.id.login_edit_pwd, "123456");
        click(login, R.id.login);
        // A correct phone and password open MainActivity2, close the login screen and leave the
        // user in the static MainApplication.mUser.
        assertEquals(MainActivity2.class.getName(), nextName(login));
        assertTrue(login.isFinishing());
        assertEquals("登录成功", toast());
        assertEquals(1001, MainApplication.mUser.getUserId());
        // the missing profile got its defaults
        assertEquals("0-10\u33a1", profile().getString("space"));

        // A second launch with the session still live skips the form and moves on at once.
        LoginActivity again = start(LoginActivity.class, null);
        assertEquals(MainActivity2.class.getName(), nextName(again));
        assertTrue(again.isFinishing());

        AC.accountMgr().logout();
        // After logout the form stays and the last phone number is filled in.
        LoginActivity later = start(LoginActivity.class, null);
        assertNull(nextName(later));
        assertEquals("13800000001", ((EditText) later.findViewById(R.id.login_edit_phone)).getText().toString());
    }

    @Test
    public void aFailedProfileReadAtLoginKeepsTheStoredProfile() {
        ACObject mine = new ACObject();
        mine.put("space", "40\u33a1-50\u33a1");
        // Logs in directly and stores a profile with a custom space, then logs out so the screen
        // must sign in again.
        logsIn("13800000001", "123456");
        AC.accountMgr().setUserProfile(mine, new Answer<Void>());
        AC.accountMgr().logout();
        LoginActivity login = start(LoginActivity.class, null);
        // Swaps the activity's account manager for one whose profile read always fails with a
        // network error; login still succeeds and the stored space is kept, not replaced by the
        // defaults.
        login.accountMgr = new ACAccountMgr() {
            @Override
            public void getUserProfile(PayloadCallback<ACObject> callback) {
                callback.error(new ACException(ACException.INTERNET_ERROR, "timeout"));
            }
        };
        type(login, R.id.login_edit_phone, "13800000001");
        type(login, R.id.login_edit_pwd, "123456");
        click(login, R.id.login);
        assertEquals("登录成功", toast());
        assertEquals("40\u33a1-50\u33a1", profile().getString("space"));
    }

    @Test
    public void loginRefusesEmptyFieldsBadPhoneShortOrWrongPassword() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.login_edit_phone, "13800000001");
        // With only the phone filled in, the button has the disabled background and the click
        // shows no toast.
        click(login, R.id.login);
        assertEquals(R.drawable.selectors_btn_disabled,
                shadowOf(login.findViewById(R.id.login).getBackground()).getCreatedFromResId());
        assertNull(toast());

        // Once both fields hold text the button turns enabled, even with a 5-character password;
        // the length is refused only when the button is pressed.
        type(login, R.id.login_edit_pwd, "12345");
        assertEquals(R.drawable.selectors_btn_button,
                shadowOf(login.findViewById(R.id.login).getBackground()).getCreatedFromResId());
        // A 10-digit number and a number containing a letter are both refused as invalid.
        assertEquals("手机号无效", submit(login, R.id.login_edit_phone, "1380000000", R.id.login));
        assertEquals("手机号无效", submit(login, R.id.login_edit_phone, "1380000000x", R.id.login));

        // A valid phone with the 5-character password is refused locally with the
        // wrong-credentials toast, and no progress dialog is made.
        assertEquals("账号或密码不正确", submit(login, R.id.login_edit_phone, "13800000001", R.id.login));
        assertNull("refused before asking the cloud", ShadowDialog.getLatestDialog());

        // A 7-character password passes the local checks and goes to the cloud, which refuses it:
        // the progress dialog exists and is closed, nothing starts, and no session is open.
        assertEquals("账号或密码不正确", submit(login, R.id.login_edit_pwd, "1234567", R.id.login));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        assertNull(nextName(login));
        assertFalse(AC.accountMgr().isLogin());
    }

    @Test
    public void backTwiceExits() {
        LoginActivity login = start(LoginActivity.class, null);
        final int[] exit = {-1};
        SecurityManager old = System.getSecurityManager();
        // Recording the status and then throwing keeps System.exit from ending the test JVM;
        // checkPermission allows everything so the old manager can be put back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The first back press only shows the toast; the second calls exit with status 0 and
            // finishes the activity.
            login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals("再按一次退出程序", toast());
            assertFalse(login.isFinishing());
            assertEquals(-1, exit[0]);
            login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } finally {
            // Restored in finally so later tests run without the recording manager.
            System.setSecurityManager(old);
        }
        assertEquals(0, exit[0]);
        assertTrue(login.isFinishing());
    }

    @Test
    public void qqWeiboAndWeixinSignInWithTheIdentityTheyAnswer() {
        LoginActivity cancelled = start(LoginActivity.class, null);
        // Without the properties, the qq and weibo buttons start nothing and open no session.
        click(cancelled, R.id.qq);
        click(cancelled, R.id.weibo);
        assertNull(nextName(cancelled));
        assertFalse(AC.accountMgr().isLogin());

        // Each property gives an identity and token pair; the three distinct identities make three
        // distinct new accounts.
        System.setProperty("tencent.login", "qq-open-id,qq-token");
        System.setProperty("umeng.login.sina", "weibo-uid,weibo-token");
        System.setProperty("umeng.login.weixin", "wx-open-id,wx-token");
        Set<Long> accounts = new HashSet<>();
        for (int id : new int[]{R.id.qq, R.id.weibo, R.id.weixin}) {
            LoginActivity login = start(LoginActivity.class, null);
            // The weixin button first checks for an installed package and shows a toast when it is
            // missing; installing a package of that name lets the second click sign in.
            if (id == R.id.weixin) {
                click(login, id);
                assertEquals("请先安装微信", toast());
                assertNull(nextName(login));
                PackageInfo weixin = new PackageInfo();
                weixin.packageName = "com.tencent.mm";
                shadowOf(login.getPackageManager()).installPackage(weixin);
            }
            click(login, id);
            assertEquals(MainActivity2.class.getName(), nextName(login));
            assertTrue(AC.accountMgr().isLogin());
            // Each social sign-in makes a new user with the default name.
            assertEquals("新用户", MainApplication.mUser.getName());
            accounts.add(MainApplication.mUser.getUserId());
            // Logging out lets the next round start at the form.
            AC.accountMgr().logout();
        }
        assertEquals(3, accounts.size());
    }
}
