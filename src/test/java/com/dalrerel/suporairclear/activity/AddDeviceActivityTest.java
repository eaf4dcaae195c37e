/*
 * Covers the add-device screen and the two Wi-Fi link flows it opens, run against the cloud and
 * against a LanDevice that the test starts. setUp signs in afresh and reports a Wi-Fi connection,
 * and tearDown stops any device and restores the static link timeout. The grid and QR-code tests
 * check which link screen is started and with which subDomain. The link tests type a password,
 * press next and poll with waitUntil until the screen finishes, then confirm that DeviceManager
 * lists the device.
 */
package com.dalrerel.suporairclear.activity;

import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static com.dalrerel.suporairclear.Screens.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceLocalManager;
import com.bradalin.cloudservice.Answer;
import com.bradalin.device.LanDevice;
import com.bradalin.service.ACUserDevice;
import com.dalrerel.suporairclear.DeviceManager;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.Screens;
import com.dalrerel.suporairclear.common.fragment.ScanBarcodeFragment;
import com.dalrerel.suporairclear.model.ProductInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {

    /**
     * The cloud's unbound devices, of the products that open AblelinkActivity and APlinkActivity,
     * which the device stand-in plays.
     */
    private static final String NEW_DEVICE = "A0B1C2D3E404";
    private static final String NEW_AP_DEVICE = "A0B1C2D3E405";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by startDevice; it stays null in tests that start no device, which tearDown checks
     * before stopping it.
     */
    private LanDevice device;

    @Before
    public void setUp() {
        // Points the HOST_BROADCAST_SETTING property at the loopback address before any screen is
        // built.
        System.setProperty(ACDeviceLocalManager.HOST_BROADCAST_SETTING, "127.0.0.1");
        Screens.signIn();
        // Reporting Wi-Fi keeps the no-Wi-Fi warning from showing, which the grid test checks by
        // expecting no dialog.
        setWifi(true);
    }

    @After
    public void tearDown() {
        // sTimeoutMs is static and outlives each test, so the shortened timeout from the timeout
        // test must be set back to 60000.
        AblelinkActivity.sTimeoutMs = 60000;
        if (device != null) {
            device.stop();
        }
    }

    @Test
    public void gridListsEveryProductAndOpensItsLinkScreen() {
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        RecyclerView grid = activity.findViewById(R.id.grid);
        // Cells must follow ProductInfo.values() in order. Clicking each one must start
        // AblelinkActivity for KJ800G_S60 and APlinkActivity for every other product, passing that
        // product's subDomain.
        ProductInfo[] products = ProductInfo.values();
        assertEquals(products.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < products.length; i++) {
            View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(products[i].name, ((TextView) cell.findViewById(android.R.id.title)).getText().toString());
            cell.performClick();
            assertStarted(activity, products[i] == ProductInfo.KJ800G_S60 ? AblelinkActivity.class : APlinkActivity.class,
                    products[i].subDomain);
        }
    }

    @Test
    public void theTitleShowsOnceInTheBar() {
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        ArrayList<View> titles = new ArrayList<>();
        // Exactly one view in the action bar may carry the title text.
        activity.findViewById(R.id.action_bar).findViewsWithText(titles, "添加设备", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());
    }

    @Test
    public void withoutWifiTheWarningShowsAndTheGridStaysUsable() {
        // Mobile data is set before the screen is built, so the screen's startup check sees no
        // Wi-Fi.
        setWifi(false);
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.require_wifi_connection),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        TextView button = dialog.findViewById(android.R.id.button1);
        assertEquals(activity.getString(R.string.understood), button.getText().toString());
        // Dismissing the warning must leave the grid usable: the first product still opens
        // APlinkActivity.
        button.performClick();
        assertFalse(dialog.isShowing());
        ((RecyclerView) activity.findViewById(R.id.grid)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertStarted(activity, APlinkActivity.class, ProductInfo.values()[0].subDomain);
    }

    @Test
    public void shareCodeBindsTheSharedDevice() {
        // Robolectric's onBackPressed only finishes, so whether a failure pops the scanner back to
        // the grid is the platform's part and not seen here.
        scan("airclear#9#000000");
        assertEquals("添加分享的设备失败", ShadowToast.getTextOfLatestToast());
        // boundDevices asks the cloud directly, so this checks the binding itself and not just the
        // toast.
        assertFalse(boundDevices().contains("A0B1C2D3E403"));

        // A share code the cloud accepts binds the device to the signed-in user, and the add
        // screen finishes.
        AddDeviceActivity activity = scan("airclear#3#7F3A9C");
        assertEquals("添加分享的设备成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(boundDevices().contains("A0B1C2D3E403"));
    }

    @Test
    public void productCodeOpensItsLinkScreenAndOtherTextIsUnknown() {
        // A bare product barcode opens its link screen. A URL that carries the barcode as a query
        // value opens the same kind of screen.
        assertStarted(scan(ProductInfo.KJ800G_S60.barcode), AblelinkActivity.class, "airclear");
        assertStarted(scan("http://example.com/p?sn=" + ProductInfo.KJ420G.barcode), APlinkActivity.class,
                ProductInfo.KJ420G.subDomain);

        // The barcode with a suffix is not taken as a product code: the screen shows the unknown
        // toast and starts no screen.
        AddDeviceActivity activity = scan(ProductInfo.KJ420G.barcode + "-new");
        assertEquals("Unknown QRCode", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deniedCameraClosesTheScreen() {
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        activity.findViewById(R.id.scan_qrcode).performClick();
        idle();
        // With the camera not granted, clicking scan must request exactly CAMERA. The denial is
        // fed back by hand because Robolectric records permission requests without answering them.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ablelinkGivesTheDeviceThePhonesWifiAndBindsIt() throws Exception {
        // The SSID field is prefilled from the phone's current connection info, which is set here
        // through the WifiManager shadow.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("HomeWifi");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        startDevice(NEW_DEVICE, true);
        AblelinkActivity activity = linkScreen(AblelinkActivity.class, "airclear");
        assertEquals("HomeWifi", ((TextView) activity.findViewById(R.id.ssid)).getText().toString());

        next(activity, "secret");
        // Pressing next moves the flow's tabs to the second step, index 1.
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tablayout)).getSelectedTabPosition());
        assertLinked(activity);
    }

    @Test
    public void backOnTheFirstStepClosesTheFlow() {
        AblelinkActivity activity = linkScreen(AblelinkActivity.class, "airclear");
        // Back pops the fragment back stack first (Activity.onBackPressed), which Robolectric's
        // shadow leaves out, so the test pops it as the platform does.
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        // With the first step popped, the flow has no step left and the activity finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRotatedFlowStaysOnItsStep() {
        // recreate destroys and rebuilds the activity as a rotation does. The rebuilt flow must
        // come back on step 0 with its back stack intact, so one pop still closes it.
        ActivityController<AblelinkActivity> flow = Robolectric.buildActivity(AblelinkActivity.class,
                new Intent(app, AblelinkActivity.class).putExtra("subDomain", "airclear")).setup().recreate();
        idle();
        assertEquals(0, ((TabLayout) flow.get().findViewById(R.id.tablayout)).getSelectedTabPosition());
        assertTrue(flow.get().getFragmentManager().popBackStackImmediate());
        assertTrue(flow.get().isFinishing());
    }

    @Test
    public void timeoutTellsTheUserAndRetryStartsAgain() throws Exception {
        // The device is not in link mode, so it ignores the Wi-Fi it is given.
        startDevice(NEW_DEVICE, false);
        // 300 ms lets the attempt fail quickly, and tearDown restores the default even if an
        // assertion fails first.
        AblelinkActivity.sTimeoutMs = 300;
        AblelinkActivity activity = linkScreen(AblelinkActivity.class, "airclear");
        ((TextView) activity.findViewById(R.id.ssid)).setText("HomeWifi");
        next(activity, "secret");
        final View retry = activity.findViewById(R.id.retry);
        // The failure follows the timer, not the click, so the test polls instead of idling once.
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.link_config_failed),
                ((TextView) activity.findViewById(R.id.status)).getText().toString());

        // Retry returns to step 0. No connection info is set in this test, so the SSID is filled
        // by hand again.
        retry.performClick();
        idle();
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tablayout)).getSelectedTabPosition());
        // With the normal timeout back and resetWifi putting the device in link mode, the second
        // attempt must link.
        AblelinkActivity.sTimeoutMs = 60000;
        device.resetWifi();
        ((TextView) activity.findViewById(R.id.ssid)).setText("HomeWifi");
        next(activity, "secret");
        assertLinked(activity);
    }

    @Test
    public void apLinkOffersTheDevicesNetworksAndBindsIt() throws Exception {
        // The device knows two networks, so the suggestion list must hold two entries, with
        // Neighbour second and HomeWifi chosen in the field.
        startDevice(NEW_AP_DEVICE, true);
        device.addNetwork("Neighbour", 40, "other");
        APlinkActivity activity = linkScreen(APlinkActivity.class, ProductInfo.KJ420G.subDomain);
        final AutoCompleteTextView ssid = activity.findViewById(R.id.ssid);
        // The list is filled asynchronously, so the test polls until the adapter is set.
        waitUntil(() -> ssid.getAdapter() != null);
        assertEquals(2, ssid.getAdapter().getCount());
        assertEquals("Neighbour", ssid.getAdapter().getItem(1));
        assertEquals("HomeWifi", ssid.getText().toString());

        // A wrong password: the device stays on its hotspot and the user may try again.
        next(activity, "wrong");
        final View retry = activity.findViewById(R.id.retry);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertTrue(device.isApMode());
        retry.performClick();
        idle();

        // The field is looked up again after retry, and the test waits for its list to be set
        // before the second attempt.
        final AutoCompleteTextView ssidAgain = activity.findViewById(R.id.ssid);
        waitUntil(() -> ssidAgain.getAdapter() != null);
        next(activity, "secret");
        assertLinked(activity);
        // After the right password the device is no longer in AP mode.
        assertFalse(device.isApMode());
    }

    /**
     * Every device knows HomeWifi with the password the link tests type. With linkMode false,
     * resetWifi is not called and the device ignores the Wi-Fi it is sent, as the timeout test
     * needs.
     */
    private void startDevice(String physicalDeviceId, boolean linkMode) throws Exception {
        LanDevice lanDevice = new LanDevice(physicalDeviceId);
        lanDevice.addNetwork("HomeWifi", 80, "secret");
        lanDevice.start();
        device = lanDevice;
        if (linkMode) {
            device.resetWifi();
        }
    }

    private <T extends AblelinkActivity> T linkScreen(Class<T> cls, String subDomain) {
        // Opens a link screen directly with the subDomain extra that the grid would pass.
        T activity = Robolectric.buildActivity(cls, new Intent(app, cls).putExtra("subDomain", subDomain)).setup().get();
        idle();
        return activity;
    }

    private static void next(Activity activity, String password) {
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // After the click the main looper runs once; anything that finishes later on another
        // thread still needs waitUntil.
        activity.findViewById(R.id.next).performClick();
        idle();
    }

    private void assertLinked(final AblelinkActivity activity) throws InterruptedException {
        // A successful link finishes the screen, and the last toast must be the link-success text.
        waitUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.link_success), ShadowToast.getTextOfLatestToast());
        // The main screen, which the flow returns to, lists the new device.
        ActivityController<MainActivity2> main = Screens.start(activity, MainActivity2.class);
        List<String> shown = new ArrayList<>();
        // DeviceManager's list is copied first and MainActivity2 is destroyed before the
        // assertion, so the screen is closed whether or not the device is listed.
        for (ACUserDevice userDevice : DeviceManager.get().getDevices()) {
            shown.add(userDevice.physicalDeviceId);
        }
        main.pause().stop().destroy();
        assertTrue(shown.contains(device.physicalDeviceId));
    }

    /**
     * Opens the scanner on a new screen and hands the screen a decoded text, as the scanner does.
     */
    private AddDeviceActivity scan(String text) {
        // With CAMERA granted up front, clicking scan opens the scanner fragment without a
        // permission request.
        shadowOf(app).grantPermissions(CAMERA);
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        activity.findViewById(R.id.scan_qrcode).performClick();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag(ScanBarcodeFragment.TAG).isVisible());
        // The decoded text is handed straight to barcodeResult as a QR_CODE result, skipping the
        // camera, with no raw bytes or result points.
        activity.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        idle();
        return activity;
    }

    private static void assertStarted(Activity from, Class<?> cls, String subDomain) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // started screen, which the grid loop relies on.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        assertEquals(subDomain, started.getStringExtra("subDomain"));
    }

    private static List<String> boundDevices() {
        Answer<List<ACUserDevice>> devices = new Answer<>();
        // Lists the signed-in user's bound devices from the cloud, keeping only their physical
        // ids.
        AC.bindMgr().listDevicesWithStatus(devices);
        List<String> ids = new ArrayList<>();
        for (ACUserDevice userDevice : devices.get()) {
            ids.add(userDevice.physicalDeviceId);
        }
        return ids;
    }

    private void setWifi(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the network type changes; the reported state is CONNECTED either way.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                connected ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Checks every 20 ms for at most 10 s, running main-looper work between checks so that
        // callbacks from background work can land. The assertion fails the test once the deadline
        // has passed.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }
}
