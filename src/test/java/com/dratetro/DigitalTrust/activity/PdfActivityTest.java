/*
 * Starts PdfActivity with a path in "filepath" and checks that its WebView loads the bundled
 * indexpdf.html with that path as the query. It then reads the assets to confirm that the page
 * takes the file from location.search and draws it through PDF.js, and that both PDF.js scripts
 * are bundled. Finally the back control must finish the screen.
 */
package com.dratetro.DigitalTrust.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.dratetro.DigitalTrust.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** JS viewFile: JSBean.gotoPDF opens PdfActivity with the local file in "filepath". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PdfActivityTest {

    @Test
    public void localPdfOpensInTheBundledViewerPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file need not exist, since only the URL built from the path is checked.
        String path = new File(app.getCacheDir(), "contract.pdf").getAbsolutePath();
        Intent intent = new Intent(app, PdfActivity.class);
        intent.putExtra("filepath", path);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Activity activity = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();

        WebView web = activity.findViewById(R.id.bridge_webview);
        // The absolute path follows "?" exactly as given, with no encoding.
        assertEquals("file:///android_asset/indexpdf.html?" + path, shadowOf(web).getLastLoadedUrl());
        try (InputStream page = activity.getAssets().open("indexpdf.html")) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue("the page takes the file from its query", html.contains("location.search"));
            assertTrue("the page draws with PDF.js", html.contains("pdfjsLib.getDocument"));
        }
        // PDF.js, which the page loads beside it
        for (String script : new String[]{"pdf.min.js", "pdf.worker.min.js"}) {
            try (InputStream in = activity.getAssets().open(script)) {
                // A script passes only if its text contains "pdfjs"; an empty or wrong file fails,
                // with the script name as the message.
                assertTrue(script, new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("pdfjs"));
            }
        }

        // The back control finishes the activity.
        activity.findViewById(R.id.app_back_click).performClick();
        assertTrue(activity.isFinishing());
    }
}
