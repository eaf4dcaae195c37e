/*
 * Robolectric tests of account creation and password reset, driven through shared helpers from
 * LoginActivityTest that start screens, type, click, submit and read the next started intent. A
 * flow starts at the login screen, passes the phone number screen (flag 0 for registering, 1 for
 * resetting) and then the code screen. The code it types is read back from the fake cloud with
 * lastCode. Each flow that sets a password ends by logging out and logging in with it. Other tests
 * check the order in which invalid input is refused, the password set screen, and that each title
 * bar's back item closes its screen.
 */
package com.tordalor.loginmode.activity;

import static com.tordalor.loginmode.activity.LoginActivityTest.click;
import static com.tordalor.loginmode.activity.LoginActivityTest.logsIn;
import static com.tordalor.loginmode.activity.LoginActivityTest.next;
import static com.tordalor.loginmode.activity.LoginActivityTest.nextName;
import static com.tordalor.loginmode.activity.LoginActivityTest.profile;
import static com.tordalor.loginmode.activity.LoginActivityTest.start;
import static com.tordalor.loginmode.activity.LoginActivityTest.submit;
import static com.tordalor.loginmode.activity.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACCloud;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.activity.AreaListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RegisterAndResetTest {

    /** Walks Phone1Activity and PhoneActivity from the intent that opens the first. */
    private static PhoneActivity codeStep(Intent phone1Intent, int flag, String phone) {
        assertEquals(Phone1Activity.class.getName(), phone1Intent.getComponent().getClassName());
        assertEquals(flag, phone1Intent.getIntExtra("flag", -1));
        Phone1Activity phone1 = start(Phone1Activity.class, phone1Intent);
        type(phone1, R.id.phone, phone);
        click(phone1, R.id.phone_next);
        Intent codeIntent = next(phone1);
        assertEquals(phone, codeIntent.getStringExtra("phone"));
        return start(PhoneActivity.class, codeIntent);
    }

    /**
     * Clicks the first view in the action bar whose text is the back string; found.get(0) throws
     * when there is none.
     */
    private static void titleBarLeft(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.action_bar).findViewsWithText(found, activity.getString(R.string.back),
                View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void registerThroughAgreementAndTheTextedCode() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.register);
        AgreementActivity agreement = start(AgreementActivity.class, next(login));
        click(agreement, R.id.btn_agree);

        PhoneActivity code = codeStep(next(agreement), 0, "13912345678");
        // The fake cloud keeps the last code texted to each number, so typing it passes the code
        // check.
        type(code, R.id.et_vcode, ACCloud.get().lastCode("13912345678"));
        assertEquals("注册成功", submit(code, R.id.login_edit_pwd, "secret1", R.id.phone_next));
        assertEquals(LoginActivity.class.getName(), nextName(code));
        // A new account gets a default profile with weekdays 1 to 5 and notifyFlg1 on.
        assertTrue(profile().getString("work_model").contains("week[1,2,3,4,5]"));
        assertTrue(profile().getBoolean("notifyFlg1"));

        AC.accountMgr().logout();
        // Logging out and back in proves the password was stored on the account.
        assertTrue(logsIn("13912345678", "secret1"));
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.forgetPwd);
        PhoneActivity code = codeStep(next(login), 1, "13800000001");
        assertEquals("找回密码", code.getTitle().toString());
        type(code, R.id.et_vcode, ACCloud.get().lastCode("13800000001"));
        assertEquals("密码修改成功", submit(code, R.id.login_edit_pwd, "newpass1", R.id.phone_next));
        assertEquals(LoginActivity.class.getName(), nextName(code));

        AC.accountMgr().logout();
        // The old password stops working once the reset succeeds.
        assertFalse(logsIn("13800000001", "123456"));
        assertTrue(logsIn("13800000001", "newpass1"));
    }

    @Test
    public void phoneStepsRefuseBadNumbersAndWrongCodes() {
        Intent register = new Intent(RuntimeEnvironment.getApplication(), Phone1Activity.class).putExtra("flag", 0);
        Phone1Activity phone1 = start(Phone1Activity.class, register);
        // A number starting with 2 is refused as invalid, and a number that is already registered
        // is refused when registering; neither opens the code screen.
        assertEquals("手机号无效", submit(phone1, R.id.phone, "23800000000", R.id.phone_next));
        assertEquals("此号码已注册", submit(phone1, R.id.phone, "13800000001", R.id.phone_next));
        assertNull(next(phone1));

        // With flag 1 the check is reversed: an unknown number is refused.
        Phone1Activity reset = start(Phone1Activity.class, new Intent().putExtra("flag", 1));
        assertEquals("此号码未注册", submit(reset, R.id.phone, "13700000000", R.id.phone_next));
        assertNull(next(reset));

        PhoneActivity code = codeStep(register, 0, "13700000000");
        // Appending a digit makes the code wrong.
        type(code, R.id.et_vcode, ACCloud.get().lastCode("13700000000") + "9");
        // Length is checked before the code: a 5-character password gets the length message
        // although the code is also wrong, and 6 characters pass it, so the code error shows next.
        assertEquals("请输入6-30位密码", submit(code, R.id.login_edit_pwd, "12345", R.id.phone_next));
        assertEquals("验证码错误", submit(code, R.id.login_edit_pwd, "123456", R.id.phone_next));
        assertNull(next(code));
    }

    @Test
    public void passwordSetResetsFromPhoneAndCode() {
        // the code that the reset steps texted
        codeStep(new Intent(RuntimeEnvironment.getApplication(), Phone1Activity.class).putExtra("flag", 1), 1, "13800000002");
        Intent intent = new Intent().putExtra("phone", "13800000002")
                .putExtra("verifyCode", ACCloud.get().lastCode("13800000002")).putExtra("flag", 1);
        PasswordSetActivity set = start(PasswordSetActivity.class, intent);
        type(set, R.id.edit_pwd, "abcdefg");
        // Traced: the fields hold abcdefg and abcdefh, so they differ. Next, abc fails on length
        // before matching is checked. Last, abcdefh in the first field matches the second, and the
        // reset succeeds.
        assertEquals("两次密码不一致", submit(set, R.id.edit_pwd_agn, "abcdefh", R.id.btn_ok));
        assertEquals("请输入6-30位密码", submit(set, R.id.edit_pwd, "abc", R.id.btn_ok));
        assertEquals("密码修改成功", submit(set, R.id.edit_pwd, "abcdefh", R.id.btn_ok));
        assertEquals(LoginActivity.class.getName(), nextName(set));

        AC.accountMgr().logout();
        assertTrue(logsIn("13800000002", "abcdefh"));

        // The same intent opens the screen again; its back item leads to login and finishes the
        // screen.
        PasswordSetActivity back = start(PasswordSetActivity.class, intent);
        titleBarLeft(back);
        assertEquals(LoginActivity.class.getName(), nextName(back));
        assertTrue(back.isFinishing());
    }

    @Test
    public void selfCheckSwapsItsLabelAndTitleBarsGoBack() {
        SelfCheckActivity check = start(SelfCheckActivity.class, null);
        assertEquals("设备自检", check.getTitle().toString());
        TextView button = (TextView) check.findViewById(R.id.btn_check);
        assertEquals("开始自检", button.getText().toString());
        // Each click toggles the button label between start and end.
        click(check, R.id.btn_check);
        assertEquals("结束自检", button.getText().toString());
        click(check, R.id.btn_check);
        assertEquals("开始自检", button.getText().toString());

        // Each screen gets only the extras it needs to open; the phone and area values are
        // placeholders.
        Activity[] screens = {check, start(AgreementActivity.class, null),
                start(Phone1Activity.class, null), start(PhoneActivity.class, new Intent().putExtra("phone", "0")),
                start(AreaListActivity.class, new Intent().putExtra("area", "0-10\u33a1"))};
        for (Activity screen : screens) {
            titleBarLeft(screen);
            // The class name in the message tells which screen failed to finish.
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }
}
