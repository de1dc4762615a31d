/*
 * Checks how scanned QR payloads reach the caller through AZTScanningInterface. scan() starts the
 * sweep and builds the MipcaActivityCapture the interface started. It answers that screen's image
 * picker with a PNG of a freshly drawn QR code and returns the JSON the callback received. A
 * payload wrapped in Azt and Segment tags is decrypted and split on '^' into named fields as type
 * "1". The same ciphertext without the tags comes back as type "3", with the raw text in detail.
 * The receiver registered before scanning is unregistered at the end.
 */
package com.example.scanlibrary.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.example.scanlibrary.MipcaActivityCapture;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenrilio.AZTScanningInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.Charset;

import javax.imageio.ImageIO;

/** Scanning an official-document QR code: picture picked in the scanner, payload parsed for the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanParseToolsTest {
    /**
     * Fifteen '^'-separated fields. The asserts map field 1 to version, field 2 to number and
     * field 4 to serialTitle. Field 8 is split at the star into classified and
     * confidentialityPeriod, and field 13 becomes productionDate. Fields 14 onward stay joined,
     * '^' included, as customField.
     */
    private static final String SEGMENTS = "1.0^GW-2024-017^市档案局^关于档案数字化的通知^2024年第3期^各区档案馆"
            + "^红头文件^机密★10年^特急^2024-05-06^一级^办公室^2024-05-07^附件一^附件二";

    @Test
    public void taggedDocumentCodeIsDecryptedAndSplitUntaggedOneIsNot() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AZTScanningInterface.AztScanBroadcastReceiver receiver = AZTScanningInterface.registerScanCallback(host);
        String encrypted = producerEncrypt(SEGMENTS);

        JsonObject document = scan(host, "<Azt><Segment>" + encrypted + "</Segment></Azt>");
        assertEquals("1", document.get("type").getAsString());
        JsonObject content = document.getAsJsonObject("content");
        assertEquals("1.0", content.get("version").getAsString());
        assertEquals("GW-2024-017", content.get("number").getAsString());
        assertEquals("关于档案数字化的通知", content.get("serialTitle").getAsString());
        assertEquals("机密", content.get("classified").getAsString());
        assertEquals("★10年", content.get("confidentialityPeriod").getAsString());
        assertEquals("2024-05-07", content.get("productionDate").getAsString());
        assertEquals("附件一^附件二", content.get("customField").getAsString());

        // The same ciphertext without the tags is not decrypted; it is passed through whole.
        JsonObject other = scan(host, encrypted);
        assertEquals("3", other.get("type").getAsString());
        assertEquals(encrypted, other.getAsJsonObject("content").get("detail").getAsString());
        assertFalse(other.getAsJsonObject("content").has("version"));

        AZTScanningInterface.scanCallbackDestory(host, receiver);
    }

    /** Runs the scanner on a picture of a QR code holding text; returns the JSON handed to the caller. */
    private static JsonObject scan(Activity host, String text) throws Exception {
        String[] answer = new String[1];
        // The callback asserts ok, so a failed scan reports its instructions text as the failure
        // message.
        AZTScanningInterface.aztSweepCode(host, (ok, instructions, result) -> {
            assertTrue(instructions, ok);
            answer[0] = result;
        });
        Intent scanner = shadowOf(host).getNextStartedActivity();
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scanner).setup().get();
        // Right after setup, the capture screen asks for a picture with ACTION_GET_CONTENT; the
        // test answers that request instead of supplying a camera frame.
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // Encodes a 400x400 matrix, then paints each module black or white, pixel by pixel, into
        // an RGB image that ImageIO can write as PNG.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < code.getWidth(); x++) {
            for (int y = 0; y < code.getHeight(); y++) {
                image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // Every scan writes to the same cache file, overwriting the previous picture.
        File picture = new File(host.getCacheDir(), "qr.png");
        ImageIO.write(image, "png", picture);
        // The file URI is delivered as the picker's result. Idling the main looper then runs the
        // work posted for it, after which the screen must be finishing and the callback must have
        // filled answer.
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(capture.isFinishing());
        return JsonParser.parseString(answer[0]).getAsJsonObject();
    }

    /** The code's producer: GBK text, ";" and "i" up to a multiple of 32 bytes, AES-encrypted. */
    private static String producerEncrypt(String text) throws Exception {
        // The length is counted in GBK bytes, not chars, because each Chinese character takes two
        // bytes. For example, "ab" plus ";" is 3 bytes, so 29 'i' are added to reach 32.
        StringBuilder padded = new StringBuilder(text).append(';');
        while (padded.toString().getBytes(Charset.forName("GBK")).length % 32 != 0) {
            padded.append('i');
        }
        return ScanAES.Encrypt(padded.toString().getBytes(Charset.forName("GBK")));
    }
}
