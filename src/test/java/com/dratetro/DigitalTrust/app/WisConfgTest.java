package com.dratetro.DigitalTrust.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.dratetro.DigitalTrust.bean.JsToBean;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.fenmevo.sdk.tools.httpHelper.GsonHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device code of the page's current request (RequestConfiger.deviceCode, and the deviceCode
 * the stamping screens report), for each kind of seal device.
 */
@RunWith(RobolectricTestRunner.class)
public class WisConfgTest {

    /** The request as the page sends it to JSToNative, parsed and kept the way JSBean does. */
    private String codeFor(String methods, String deviceType) {
        String json = "{\"methods\":\"" + methods + "\",\"callback\":\"cb\",\"paramObj\":{\"deviceType\":\"" + deviceType + "\"}}";
        RequestConfiger.jsToBean = GsonHelper.getInstance().json2Bean(json, JsToBean.class);
        return WisConfg.getDeviceCode(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        RequestConfiger.jsToBean = null;
    }

    @Test
    public void deviceCodeForEachDeviceKind() {
        // the device type decides first, whatever the method
        assertEquals("HLSD", codeFor("sealAndPhoto", "HLSD"));
        assertEquals("ZGJ-MS", codeFor("sealAndPhoto", "ZGJ-MS"));
        // then the method: a ZGJ stamping session, a Zhiyin seal-and-photo session
        assertEquals("ZGJ", codeFor("stamp", "ZGJ"));
        assertEquals("ZGJ", codeFor("stamp", "ZGJ-SJ2"));
        assertEquals("ZY", codeFor("sealAndPhoto", "ZY"));
        // QUNJIE and QUNJIE-M3 both report QUNJIE
        assertEquals("QUNJIE", codeFor("onSeal", "QUNJIE"));
        assertEquals("QUNJIE", codeFor("onSeal", "QUNJIE-M3"));
    }

    @Test
    public void noDeviceCodeWithoutAStampingRequest() {
        assertNull(codeFor("onSeal", "ZGJ"));
        RequestConfiger.jsToBean = null;
        assertNull(WisConfg.getDeviceCode(RuntimeEnvironment.getApplication()));
    }
}
