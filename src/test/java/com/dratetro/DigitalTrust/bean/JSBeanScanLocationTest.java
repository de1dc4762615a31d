/*
 * Sends scan and getGPS requests through PageRig's bridge under Robolectric and checks the
 * JavaScript callbacks the page receives. The scan test draws a real QR image, lets
 * ScanPickActivity pick it and passes each activity result back up the chain to the page. The
 * location tests switch LocationManager providers on or off, feed a fix, and answer geocoding from
 * PlaceGeocoder's static list. They check the address, the refusal of a second request and the
 * default address. setUp grants permissions and clears the MyLocationUtils singleton before
 * starting the rig, and tearDown closes it.
 */
package com.dratetro.DigitalTrust.bean;

import static com.dratetro.DigitalTrust.PageRig.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.dratetro.DigitalTrust.PageRig;
import com.dratetro.DigitalTrust.activity.LoadAppActivity;
import com.dratetro.DigitalTrust.utils.MyLocationUtils;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.hmsscankit.ScanPickActivity;
import com.zenrilio.ScanUIData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** What the page asks the scanner and the location service, through the bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageRig.PageWebView.class, JSBeanScanLocationTest.PlaceGeocoder.class})
// Native graphics so that the QR image is real pixels for the decoder.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JSBeanScanLocationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // Started anew in setUp for every test and closed in tearDown.
    private PageRig rig;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // a fresh process has no MyLocationUtils yet (the tests share a JVM; it would keep an earlier LocationManager)
        Field single = MyLocationUtils.class.getDeclaredField("instance");
        // Lets the reflective write through whatever access modifier the field has; without it,
        // set throws IllegalAccessException on a private field.
        single.setAccessible(true);
        single.set(null, null);
        // Started only after the permissions and the singleton reset, so the page runs with both
        // in place.
        rig = PageRig.start();
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    @Test
    public void scanSendsTheTextOfTheQrCodeInThePickedImage() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("SEAL-2024-0001", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap qr = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // Copies the matrix one pixel at a time, 240 × 240 = 57,600 setPixel calls, black where a
        // module is set and white elsewhere.
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Kept in the app's cache directory so a file Uri can point the picker's result at it.
        File image = new File(app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // PNG is lossless, so the quality value has no effect and the decoder reads the exact
            // pixels drawn.
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The extra "key"/"change" pair rides along in the request; afterwards
        // ScanUIData.showOtherString must read 0.
        rig.call(request("scan", "scanCallback", "key", "change"));
        assertEquals(0, ScanUIData.showOtherString);
        // The bridge must have started the scanner for result with LoadAppActivity's scan request
        // code.
        ShadowActivity.IntentForResult started = shadowOf(rig.activity()).getNextStartedActivityForResult();
        assertEquals(LoadAppActivity.REQUEST_CODE_SCAN_ONE, started.requestCode);
        // Robolectric does not launch started activities, so the scanner is built from the
        // captured intent; setup runs its lifecycle, during which it starts an image pick for
        // result.
        Activity scanner = Robolectric.buildActivity(ScanPickActivity.class, started.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        // Answers that pick with RESULT_OK and the PNG's file Uri, which the scanner then decodes.
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Hands the scanner's own result code and intent to the page activity against the original
        // request, closing the chain page → scanner → picker → scanner → page.
        shadowOf(rig.activity()).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        JsonObject answer = rig.answer("scanCallback");
        // Code "0" marks success, and data.value carries the decoded text.
        assertEquals("0", answer.get("code").getAsString());
        assertEquals("SEAL-2024-0001", answer.getAsJsonObject("data").get("value").getAsString());
    }

    @Test
    public void getGpsSendsTheAddressOfTheLocationAndRefusesARepeatedTap() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is enabled, the same provider the simulated fix below uses.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Address place = new Address(Locale.CHINA);
        place.setAddressLine(0, "北京市海淀区中关村大街1号");
        // Any coordinates now geocode to this single address.
        PlaceGeocoder.places = Collections.singletonList(place);

        rig.call(request("getGPS", "gpsCallback"));
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.98);
        here.setLongitude(116.31);
        // Delivers the fix to the listeners the getGPS call registered; the address then comes
        // from PlaceGeocoder.
        shadowOf(locations).simulateLocation(here);
        // The location answer is expected under getGPSCallback, not under the callback name passed
        // in the request.
        JsonObject answer = rig.answer("getGPSCallback");
        assertEquals("0", answer.get("code").getAsString());
        JsonObject data = answer.getAsJsonObject("data");
        assertEquals("北京市海淀区中关村大街1号", data.get("address").getAsString());
        // The coordinates come back as strings matching the decimal text of the doubles set above.
        assertEquals("116.31", data.get("longitude").getAsString());
        assertEquals("39.98", data.get("latitude").getAsString());

        // A second getGPS, even after the first has answered, gets code "1" and a refusal message
        // on the callback named in the request.
        rig.call(request("getGPS", "gpsCallback"));
        JsonObject again = rig.answer("gpsCallback");
        assertEquals("1", again.get("code").getAsString());
        assertEquals("请勿多次点击", again.get("msg").getAsString());
    }

    @Test
    public void getGpsWithoutALocationServiceSendsTheDefaultAddress() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off there is no location source, and the default address and
        // longitude are sent.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        rig.call(request("getGPS", "gpsCallback"));
        JsonObject data = rig.answer("getGPSCallback").getAsJsonObject("data");
        assertEquals("湖南省长沙市岳麓区麓谷街道", data.get("address").getAsString());
        assertEquals("112.897255", data.get("longitude").getAsString());
    }

    @Test
    public void getGpsWithoutAFixSendsTheDefaultAddressAfterTenSeconds() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        rig.call(request("getGPS", "gpsCallback"));
        // Runs the rig for 9 s, after which no getGPSCallback script may have run yet.
        rig.idleFor(Duration.ofSeconds(9));
        assertTrue(rig.scripts().stream().noneMatch(js -> js.startsWith("javascript:getGPSCallback(")));
        // One more second makes 10 s in total, when the default address is sent.
        rig.idleFor(Duration.ofSeconds(1));
        JsonObject data = rig.answer("getGPSCallback").getAsJsonObject("data");
        assertEquals("湖南省长沙市岳麓区麓谷街道", data.get("address").getAsString());
    }

    /** A geocoder that knows the places a test sets. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Starts empty and is replaced by a test that needs an address; being static, every
         * Geocoder instance reads it.
         */
        static List<Address> places = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return places;
        }
    }
}
