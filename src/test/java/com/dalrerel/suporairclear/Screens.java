package com.dalrerel.suporairclear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.webkit.WebView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACCloud;
import com.bradalin.cloudservice.Answer;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserInfo;
import com.dalrerel.suporairclear.activity.MainActivity2;
import com.dalrerel.suporairclear.application.MainApplication;
import com.dalrerel.suporairclear.config.ConstantCache;
import com.dalrerel.suporairclear.databinding.ActivityMain2Binding;
import com.dalrerel.suporairclear.model.UserInfo;
import com.tordalor.loginmode.activity.MoreActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves between the app's screens as a user does, and reads what the cloud stand-in holds.
 */
public class Screens {

    /** The URLs and scripts the app loaded into its WebViews, in order. */
    @Implements(WebView.class)
    public static class JsLog extends ShadowWebView {
        public static final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }

        /** The page last asked for has loaded: the app's client hears of it. */
        public static void pageLoaded(WebView webView) {
            String url = shadowOf(webView).getLastLoadedUrl();
            shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            idle();
        }
    }

    /** A fresh cloud with the demo user signed in as LoginActivity signs in. */
    public static ACUserInfo signIn() {
        ACUserInfo user = Answer.startAsDemoUser();
        MainApplication.UserLogin(new UserInfo(user.getUserId(), user.getName(), "13800000001"));
        ConstantCache.userTaskId_30 = 0;
        ConstantCache.userTaskId_10 = 0;
        JsLog.loaded.clear();
        return user;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final List<ActivityController<?>> launched = new ArrayList<>();

    /** Opens a screen as the launcher or a restart does; closeAll closes it. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        launched.add(controller);
        idle();
        return controller;
    }

    /** Closes the launched screens, so that they stop listening for the cloud, the LAN and events. */
    public static void closeAll() {
        for (ActivityController<?> controller : launched) {
            controller.pause().stop().destroy();
        }
        launched.clear();
        idle();
    }

    /** The main screen after login, then its "mine". */
    public static MoreActivity mine() {
        MainActivity2 main = launch(MainActivity2.class).get();
        ((ActivityMain2Binding) DataBindingUtil.findBinding(main.findViewById(R.id.pager))).mine.performClick();
        return next(main, MoreActivity.class);
    }

    /** Starts the screen that from has just started, checking it is of class cls. */
    public static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return start(from, cls).get();
    }

    /** Hands the result of child, which from started for a result, back to from. */
    public static void returnResult(Activity from, Activity child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    public static ACObject profile() {
        Answer<ACObject> profile = new Answer<>();
        AC.accountMgr().getUserProfile(profile);
        return profile.get();
    }

    public static String workMode(String physicalDeviceId) {
        return ACCloud.get().device(physicalDeviceId).getACObject("row").getString("work_mode");
    }

    /** The user timer tasks that the cloud keeps, from its saved state. */
    @SuppressWarnings("unchecked")
    public static List<ACObject> tasks() throws Exception {
        File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ac-cloud.json");
        return (List<ACObject>) ACCloud.parse(new String(Files.readAllBytes(store.toPath()), "UTF-8")).get("tasks");
    }
}
