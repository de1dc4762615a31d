/*
 * Runs under Robolectric, which supplies android.util.Base64, to check two cipher pairs of AES:
 * jiami output differs from the password and jiemi turns it back into the password's Base64, and
 * updateJiemi restores updateJiami text with the same key but not with another.
 */
package com.fenmevo.sdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sign-password and update-check ciphers that the SDK screens and the update server share. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AESTest {

    @Test
    public void jiamiHidesThePasswordAndJiemiGivesBackItsBase64() {
        for (String password : new String[]{"123456", "pass;word", "a much longer sign password of 40 chars."}) {
            String sent = AES.jiami(password);
            assertNotEquals(password, sent);
            String back = AES.jiemi(sent);
            // Decoding is needed because jiemi returns the Base64 of the password, not the
            // password itself.
            assertEquals(password, new String(Base64.decode(back, Base64.DEFAULT)));
        }
    }

    @Test
    public void updateCipherRoundTripsWithTheSameKeyOnly() {
        String xml = "<info><version>1.0.0</version></info>";
        String sent = AES.updateJiami(xml, "0123456789abcdef");
        assertEquals(xml, AES.updateJiemi(sent, "0123456789abcdef"));
        assertNotEquals(xml, AES.updateJiemi(sent, "fedcba9876543210"));
    }
}
