/*
 * Tests the page's getFile and viewFile calls end to end on Robolectric. Each test sends a request
 * through PageRig and plays by hand every screen the main activity starts: the all-files-access
 * settings screen, DocActivity's file list and PdfActivity. It hands their results back as Android
 * would, then reads the JSON the page's callback received. setUp leaves all-files access off, so
 * the first file call of each test goes through the settings screen; later calls in the same test
 * skip it. The helpers must run in the order the screens were started, since each takes the next
 * started intent.
 */
package com.dratetro.DigitalTrust.bean;

import static com.dratetro.DigitalTrust.PageRig.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dratetro.DigitalTrust.PageRig;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.activity.PdfActivity;
import com.dratetro.DigitalTrust.doc.DocActivity;
import com.dratetro.DigitalTrust.doc.adapter.ExpandableItemAdapter;
import com.dratetro.DigitalTrust.doc.bean.FileInfo;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/** Documents for the page: getFile through DocActivity, viewFile into PdfActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRig.PageWebView.class)
public class JSBeanFileTest {
    /**
     * A minimal PDF of 35 bytes (9 + 20 + 6), far under a limit counted in MB; the tests compare
     * the bytes the page gets or the viewer shows against it.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj <<>> endobj\n%%EOF\n".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();
    private PageRig rig;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the shared storage Environment.isExternalStorageManager() asks about
        ShadowEnvironment.addExternalDir("emulated");
        // MODE_IGNORED counts as access not granted, which is what sends the first file call of a
        // test to the settings screen.
        setAllFilesAccess(AppOpsManager.MODE_IGNORED);
        rig = PageRig.start();
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    private void setAllFilesAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /**
     * Takes the next activity the main screen started for a result; each call consumes one, so
     * callers must follow the order of starts.
     */
    private ShadowActivity.IntentForResult next() {
        return shadowOf(rig.activity()).getNextStartedActivityForResult();
    }

    /** The all-files-access settings screen: the user turns access on and comes back. */
    private void grantFileAccessInSettings() {
        ShadowActivity.IntentForResult settings = next();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", settings.intent.getAction());
        assertEquals(2222, settings.requestCode);
        // Access is switched on before the result arrives, and the result is RESULT_CANCELED, so
        // the test expects the flow to go on because of the access mode, not the result code.
        setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(rig.activity()).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
    }

    /**
     * Writes under Download in external storage, creating the folder if needed and replacing any
     * earlier file of the same name.
     */
    private static File write(String name, byte[] content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /** DocActivity as opened by the page's getFile: picks the file in its list (or goes back) and returns. */
    private void pickInDocActivity(File file) throws Exception {
        ShadowActivity.IntentForResult started = next();
        assertEquals(DocActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(4, started.requestCode);
        Activity doc = Robolectric.buildActivity(DocActivity.class, started.intent).setup().get();
        if (file == null) {
            doc.findViewById(R.id.doc_back).performClick();
        } else {
            RecyclerView list = doc.findViewById(R.id.rlv_doc);
            List<?> rows = ((ExpandableItemAdapter) list.getAdapter()).getData();
            // The list fills asynchronously: this polls up to 200 times, 25 ms apart with the rig
            // idled each time, until at least two rows exist; rows that are not FileInfo are
            // skipped below.
            for (int i = 0; i < 200 && rows.size() < 2; i++) {
                Thread.sleep(25);
                rig.idle();
                rows = ((ExpandableItemAdapter) list.getAdapter()).getData();
            }
            // A 480 by 1600 pixel measure and layout creates the view holders; without it
            // findViewHolderForAdapterPosition returns null and no row could be clicked.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) instanceof FileInfo && ((FileInfo) rows.get(i)).getFileLocalPath().equals(file.getPath())) {
                    list.findViewHolderForAdapterPosition(i).itemView.performClick();
                }
            }
        }
        // The tap must have finished DocActivity; its result code and intent are then delivered to
        // the main screen against the intent it was started with.
        assertTrue(doc.isFinishing());
        shadowOf(rig.activity()).receiveResult(started.intent, shadowOf(doc).getResultCode(), shadowOf(doc).getResultIntent());
    }

    @Test
    public void getFileSendsThePickedPdfRefusesOneOverMaxSizeAndSaysWhenLeftWithout() throws Exception {
        File contract = write("contract.pdf", PDF);
        // maxSize "1" is in MB, as the refusal message checked later shows; the 35-byte PDF
        // passes, and annex is expected back unchanged in data.
        rig.call(request("getFile", "fileCallback", "maxSize", "1", "annex", "附件1"));
        grantFileAccessInSettings();
        pickInDocActivity(contract);
        JsonObject sent = rig.answer("fileCallback");
        assertEquals("0", sent.get("code").getAsString());
        JsonObject data = sent.getAsJsonObject("data");
        assertEquals("contract.pdf", data.get("fileName").getAsString());
        assertEquals("pdf", data.get("suffixName").getAsString());
        assertEquals("附件1", data.get("annex").getAsString());
        assertArrayEquals(PDF, Base64.decode(data.get("pic").getAsString(), Base64.DEFAULT));

        // access is on now: the list opens at once; a file over maxSize MB is refused
        File big = write("big.pdf", new byte[2 * 1024 * 1024]);
        // The callback name is reused, so earlier scripts are cleared; otherwise answer could
        // return the previous reply.
        rig.clearScripts();
        rig.call(request("getFile", "fileCallback", "maxSize", "1"));
        pickInDocActivity(big);
        JsonObject refused = rig.answer("fileCallback");
        assertEquals("1", refused.get("code").getAsString());
        assertEquals("文件超出大小限制，应小于1M", refused.get("msg").getAsString());

        rig.clearScripts();
        rig.call(request("getFile", "fileCallback"));
        pickInDocActivity(null);
        JsonObject left = rig.answer("fileCallback");
        assertEquals("1", left.get("code").getAsString());
        assertEquals("退出文件选择", left.get("msg").getAsString());
    }

    @Test
    public void viewFileOpensThePdfFromTheServerOrFromBase64() throws Exception {
        // viewFile gets an empty callback name and still answers on viewFileCallback; here file is
        // a URL served by the rig's server, and the downloaded bytes are what PdfActivity must
        // show.
        rig.call(request("viewFile", "", "file", rig.server().addFile(PDF), "fileName", "contract.pdf"));
        grantFileAccessInSettings();
        assertEquals("0", rig.answer("viewFileCallback").get("code").getAsString());
        Intent viewer = shadowOf(rig.activity()).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), viewer.getComponent().getClassName());
        File shown = new File(viewer.getStringExtra("filepath"));
        assertEquals("contract.pdf", shown.getName());
        assertArrayEquals(PDF, Files.readAllBytes(shown.toPath()));

        rig.clearScripts();
        // This time file is the PDF itself as Base64 without line breaks; access is already on, so
        // no settings screen comes first.
        rig.call(request("viewFile", "", "file", Base64.encodeToString(PDF, Base64.NO_WRAP), "fileName", "local.pdf"));
        assertEquals("0", rig.answer("viewFileCallback").get("code").getAsString());
        viewer = shadowOf(rig.activity()).getNextStartedActivity();
        assertArrayEquals(PDF, Files.readAllBytes(new File(viewer.getStringExtra("filepath")).toPath()));
    }
}
