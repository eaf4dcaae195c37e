/*
 * Drives the account and file managers against the cloud that AC.init builds in test mode, and
 * each test starts by initialising it again. Every call is given an Answer. Its get or errorCode
 * first runs the main looper so the posted callback lands, then either asserts success and returns
 * the value or asserts failure and returns the code. The first test takes one phone number from
 * verification code through registration, login, profile writes and a second init. The second
 * covers password reset, and the third uploads a file with a write ACL and reads it back by URL.
 */
package com.bradalin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACCloud;
import com.bradalin.cloudservice.Answer;
import com.dalrerel.suporairclear.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ACAccountMgrTest {

    /**
     * This is not the seeded demo number, so registering it creates a new account, and resetting
     * its password in the second test finds no account.
     */
    private static final String PHONE = "13900000009";

    @Test
    public void registerWithTheSmsCodeThenLogInAndTheSessionOutlivesARestart() {
        AC.init(RuntimeEnvironment.getApplication(), "domain", Config.MAJORDOMAINID, AC.TEST_MODE);
        ACAccountMgr accountMgr = AC.accountMgr();
        assertFalse(accountMgr.isLogin());
        Answer<Void> sent = new Answer<>();
        accountMgr.sendVerifyCode(PHONE, 0, sent);
        // get asserts that sending succeeded before the code is read back from the cloud with
        // lastCode, and sentSms shows the message went to this number.
        sent.get();
        String code = ACCloud.get().lastCode(PHONE);
        assertEquals(PHONE, ACCloud.get().sentSms().get(0).getString("phone"));

        Answer<Boolean> checked = new Answer<>();
        accountMgr.checkVerifyCode(PHONE, code, checked);
        assertTrue(checked.get());
        // A code sure to differ from the real one: if the real code is 000000 the wrong one is
        // 111111, otherwise it is 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        Answer<ACUserInfo> registered = new Answer<>();
        // The wrong code must fail with 3505, and the identical call with the right code must then
        // succeed.
        accountMgr.register("", PHONE, "secret1", PHONE, wrong, registered);
        assertEquals(3505, registered.errorCode());
        registered = new Answer<>();
        accountMgr.register("", PHONE, "secret1", PHONE, code, registered);
        long userId = registered.get().getUserId();
        // Registration alone signs the user in, with no separate login call.
        assertTrue(accountMgr.isLogin());
        // A code is good for one use.
        registered = new Answer<>();
        accountMgr.register("", PHONE, "secret1", PHONE, code, registered);
        assertEquals(3505, registered.errorCode());

        // Without a session, getUserProfile fails with 3516.
        accountMgr.logout();
        assertFalse(accountMgr.isLogin());
        Answer<ACObject> profile = new Answer<>();
        accountMgr.getUserProfile(profile);
        assertEquals(3516, profile.errorCode());
        Answer<ACUserInfo> login = new Answer<>();
        // A wrong password gives 3503, and the right one must return the user id that registration
        // produced.
        accountMgr.login(PHONE, "secret2", login);
        assertEquals(3503, login.errorCode());
        login = new Answer<>();
        accountMgr.login(PHONE, "secret1", login);
        assertEquals(userId, login.get().getUserId());

        // The two writes each set one key, so reading both after the restart shows the second
        // write did not wipe the first.
        ACObject space = new ACObject();
        space.put("space", "0-10㎡");
        Answer<Void> set = new Answer<>();
        accountMgr.setUserProfile(space, set);
        set.get();
        ACObject flag = new ACObject();
        flag.put("notifyFlg1", true);
        set = new Answer<>();
        accountMgr.setUserProfile(flag, set);
        set.get();

        // A second init is treated as an app restart: the login must survive it, and the profile
        // read through the new manager must hold both keys.
        AC.init(RuntimeEnvironment.getApplication(), "domain", Config.MAJORDOMAINID, AC.TEST_MODE);
        assertTrue(AC.accountMgr().isLogin());
        profile = new Answer<>();
        AC.accountMgr().getUserProfile(profile);
        assertEquals("0-10㎡", profile.get().getString("space"));
        assertTrue(profile.value.getBoolean("notifyFlg1"));
    }

    @Test
    public void resetPasswordNeedsItsCodeAndAnExistingAccount() {
        AC.init(RuntimeEnvironment.getApplication(), "domain", Config.MAJORDOMAINID, AC.TEST_MODE);
        ACAccountMgr accountMgr = AC.accountMgr();
        Answer<ACUserInfo> reset = new Answer<>();
        // The demo account exists but no code was sent to it, so this code is refused with 3505,
        // the same code a wrong registration code gets.
        accountMgr.resetPassword("13800000001", "newpass", "123456", reset);
        assertEquals(3505, reset.errorCode());
        reset = new Answer<>();
        // PHONE has no account in this cloud, so the reset fails with 3501 instead.
        accountMgr.resetPassword(PHONE, "newpass", "123456", reset);
        assertEquals(3501, reset.errorCode());

        // Sending a code to the demo number lets the reset below pass the real code taken from
        // lastCode.
        accountMgr.sendVerifyCode("13800000001", 0, new Answer<Void>());
        reset = new Answer<>();
        accountMgr.resetPassword("13800000001", "newpass", ACCloud.get().lastCode("13800000001"), reset);
        reset.get();
        Answer<ACUserInfo> login = new Answer<>();
        // After the reset the old password fails with 3503, and checkExist still finds the
        // account.
        accountMgr.login("13800000001", "123456", login);
        assertEquals(3503, login.errorCode());
        Answer<Boolean> exists = new Answer<>();
        accountMgr.checkExist("13800000001", exists);
        assertTrue(exists.get());
    }

    @Test
    public void anUploadedFileLoadsFromItsDownloadUrl() throws Exception {
        // The demo user's id goes into the file name and into the write ACL.
        long userId = Answer.startAsDemoUser().getUserId();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "header.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        ACFileInfo fileInfo = new ACFileInfo("app_img", "header_" + userId + ".jpg");
        ACACL acl = new ACACL();
        // Only the uploader is granted WRITE, and no read grant is set, which the later check by
        // another user depends on.
        acl.setUserAccess(ACACL.OpType.WRITE, userId);
        fileInfo.setACL(acl);
        fileInfo.setFile(picture);
        Answer<Void> uploaded = new Answer<>();
        AC.fileMgr().uploadFile(fileInfo, null, uploaded);
        uploaded.get();
        // Deleting the local copy makes sure the bytes read below come from the upload.
        picture.delete();

        Answer<String> url = new Answer<>();
        // A new ACFileInfo with just the same names, with no file or ACL, shows the URL is found
        // by name alone.
        AC.fileMgr().getDownloadUrl(new ACFileInfo("app_img", "header_" + userId + ".jpg"), 0, url);
        InputStream in = new URL(url.get()).openStream();
        byte[] bytes = new byte[8];
        // The 8-byte buffer leaves room for extra bytes, but the first read must return exactly
        // the four that were uploaded.
        assertEquals(4, in.read(bytes));
        in.close();
        assertTrue(Arrays.equals(new byte[]{1, 2, 3, 4}, Arrays.copyOf(bytes, 4)));

        // Not public: another user may not read it.
        AC.accountMgr().logout();
        AC.accountMgr().login("13800000002", "654321", new Answer<ACUserInfo>());
        url = new Answer<>();
        // Signed in as a second seeded user, asking for the first user's file gives 3601.
        AC.fileMgr().getDownloadUrl(fileInfo, 0, url);
        assertEquals(3601, url.errorCode());
        url = new Answer<>();
        // A name that was never uploaded gives 404, which differs from the access refusal.
        AC.fileMgr().getDownloadUrl(new ACFileInfo("app_img", "none.jpg"), 0, url);
        assertEquals(404, url.errorCode());
    }
}
