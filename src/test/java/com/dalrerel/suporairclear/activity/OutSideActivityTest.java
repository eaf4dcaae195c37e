/*
 * Follows the outdoor air screen as it is reached from the main screen's header and from
 * MainActivity's city row. The shadow Screens.JsLog keeps a loaded list, which the test reads as
 * the URLs the web view was given. The test checks the JavaScript calls the page receives, picks a
 * city and checks it is kept under the city preference, then runs location again to see the saved
 * city win in the header. closeScreens shuts the screens Screens opened.
 */
package com.dalrerel.suporairclear.activity;

import static com.dalrerel.suporairclear.Screens.JsLog.loaded;
import static com.dalrerel.suporairclear.Screens.idle;
import static com.dalrerel.suporairclear.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.databinding.DataBindingUtil;
import android.webkit.WebView;

import com.bradalin.utils.PreferencesUtils;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.Screens;
import com.dalrerel.suporairclear.application.MainApplication;
import com.dalrerel.suporairclear.databinding.ActivityMain2Binding;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import android.os.Looper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.JsLog.class)
public class OutSideActivityTest {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    private static String last() {
        // The newest URL loaded; it fails with an index error if nothing was loaded.
        return loaded.get(loaded.size() - 1);
    }

    @Test
    public void outdoorShowsTheCityAirAndAChosenCityIsKeptForTheMainScreen() {
        Screens.signIn();
        MainApplication.set_city_flg = false;
        MainApplication.getInstance().initLocation();
        idle();
        MainActivity2 home = Screens.launch(MainActivity2.class).get();
        ((ActivityMain2Binding) DataBindingUtil.findBinding(home.findViewById(R.id.pager))).location.performClick();
        OutSideActivity outside = next(home, OutSideActivity.class);
        WebView web = (WebView) outside.findViewById(R.id.wb_outside);
        assertEquals("file:///android_asset/outdoor.html", last());
        // Marks the page as loaded, after which the screen sends the city name and its air values.
        Screens.JsLog.pageLoaded(web);
        assertTrue(loaded.contains("javascript:setValue('杭州')"));
        // The 58 here is the PM2.5 the main header shows as PM2.5 58, and for 北京市 below it becomes
        // 120.
        assertEquals("javascript:setValues('杭州市','建议带口罩出门',58,80,30.259,120.13,1)", last());

        // The page's link to the city list, then a city from it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/province-list.html");
        Screens.JsLog.pageLoaded(web);
        outside.cityChange("北京市");
        // Advances the main looper's clock by 100 ms, so posts delayed up to then also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("javascript:setValues('北京市','建议带口罩出门',120,160,30.259,120.13,1)", last());
        assertEquals("北京市", PreferencesUtils.getString(outside, "city", ""));

        // Started again, the app keeps the chosen city over the located one, and the main screen shows it.
        MainApplication.set_city_flg = false;
        MainApplication.location_city = null;
        // Location runs again with no known city, so the 北京市 saved in the preference wins and the
        // header shows 北京 with 120.
        MainApplication.getInstance().initLocation();
        idle();
        ActivityMain2Binding header = DataBindingUtil.findBinding(Screens.launch(MainActivity2.class).get().findViewById(R.id.pager));
        assertEquals("北京", header.location.getText().toString());
        assertEquals("PM2.5 120", header.pm25Label.getText().toString());

        // The city list opened on its own closes on a choice; here the located city.
        MainActivity main = Screens.launch(MainActivity.class).get();
        // Opened from ll_city, the screen loads the province list directly. locCityChange picks
        // the located city, saves it and finishes the screen.
        main.findViewById(R.id.ll_city).performClick();
        outside = next(main, OutSideActivity.class);
        assertEquals("file:///android_asset/province-list.html", last());
        Screens.JsLog.pageLoaded((WebView) outside.findViewById(R.id.wb_outside));
        outside.locCityChange();
        idle();
        assertTrue(outside.isFinishing());
        assertEquals("杭州市", MainApplication.location_city);
        assertEquals("杭州市", PreferencesUtils.getString(outside, "city", ""));
    }
}
