/*
 * Checks how initLocation spreads one location fix over two sets of static fields. The
 * ConstantCache fields always take the fix, while MainApplication.location_city and
 * location_district take it only when no city was saved in preferences or chosen in this run. The
 * fix comes from the "location.fix" system property, and because that property and the flag are
 * static, every test resets them when it ends.
 */
package com.dalrerel.suporairclear.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradalin.utils.PreferencesUtils;
import com.dalrerel.suporairclear.config.ConstantCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @After
    public void clearSettings() {
        // A leftover property or flag would change what the next test's initLocation reads.
        System.clearProperty("location.fix");
        MainApplication.set_city_flg = false;
    }

    /**
     * The fix is five comma-separated fields in the order province, city, district, latitude,
     * longitude, as the asserts below read them back.
     */
    private static void locate(String fix) {
        System.setProperty("location.fix", fix);
        MainApplication.getInstance().initLocation();
        // Runs what initLocation posted to the main looper, so the fields are set before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initLocationFillsTheCityUnlessTheUserChoseOne() {
        MainApplication app = MainApplication.getInstance();
        MainApplication.set_city_flg = false;
        locate("广东省,广州市,天河区,23.13,113.32");
        assertEquals("广州市", ConstantCache.location_city);
        assertEquals("广东省", ConstantCache.location_province);
        assertEquals(113.32, ConstantCache.location_longitude, 1e-9);
        assertEquals("广州市", MainApplication.location_city);
        assertEquals("天河区", MainApplication.location_district);

        // a city saved by the user's choice wins over the fix
        PreferencesUtils.putString(app, "province", "北京市");
        PreferencesUtils.putString(app, "city", "北京市");
        PreferencesUtils.putString(app, "district", "");
        locate("上海市,上海市,徐汇区,31.18,121.43");
        assertEquals("上海市", ConstantCache.location_city);
        assertEquals(31.18, ConstantCache.location_latitude, 1e-9);
        assertEquals("北京市", MainApplication.location_city);

        // a city chosen in this run is kept as it is
        MainApplication.set_city_flg = true;
        MainApplication.location_city = "成都市";
        locate("湖北省,武汉市,江汉区,30.58,114.27");
        assertEquals("武汉市", ConstantCache.location_city);
        assertEquals("成都市", MainApplication.location_city);
    }
}
