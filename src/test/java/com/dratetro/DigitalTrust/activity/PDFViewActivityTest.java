/*
 * Opens PDFViewActivity from its manifest entry, with a file path in "pdfPath", under
 * ShadowCountingPdfRenderer so PdfRenderer works under Robolectric. The shown title must match the
 * file name placed in the static RequestConfiger.jsToBean by pageSentFileName before each test. A
 * hand-built one-page PDF must open and keep the screen up, while a path with no file behind it
 * must show the damage toast and finish the screen.
 */
package com.dratetro.DigitalTrust.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.bean.JsToBean;
import com.dratetro.DigitalTrust.data.RequestConfiger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** PDFViewActivity, opened through its manifest entry, shows the local PDF in "pdfPath" under the file name the page sent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCountingPdfRenderer.class)
public class PDFViewActivityTest {

    /** A one-page PDF with the cross-reference offsets counted. */
    private static byte[] onePagePdf() {
        // The objects are numbered 1 to 3 in array order: the catalog refers to 2, and the page
        // tree lists page 3.
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            // Each offset is taken before its object is written, so it is the position of "N 0
            // obj"; US-ASCII keeps characters equal to bytes, so the first object sits at 9, right
            // after "%PDF-1.4\n".
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        // The table has objects.length + 1 entries because entry 0 is the free-list head, so with
        // 3 objects the header reads "0 4".
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each entry is exactly 20 bytes: a ten-digit offset, a five-digit generation, the
            // type, then a space and a newline.
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        // startxref gives the byte offset of the "xref" keyword, which was saved before the table
        // was appended.
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pageSentFileName() {
        JsToBean.ParamObjBean paramObj = new JsToBean.ParamObjBean();
        paramObj.setFileName("合同.pdf");
        JsToBean jsToBean = new JsToBean();
        jsToBean.setParamObj(paramObj);
        // This is static, so it outlives the test; the title checked below must equal the file
        // name set here.
        RequestConfiger.jsToBean = jsToBean;
    }

    private Activity open(File file) {
        // resolveActivity returns null when no manifest entry matches, so an undeclared screen
        // fails before it is built.
        Intent intent = new Intent().setClassName(app, PDFViewActivity.class.getName());
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        intent.putExtra("pdfPath", file.getAbsolutePath());
        return Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();
    }

    @Test
    public void localPdfOpensAndABrokenOneClosesTheScreen() throws Exception {
        File pdf = new File(app.getCacheDir(), "contract.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(onePagePdf());
        }
        Activity activity = open(pdf);
        // The title is the file name from the page, not the name of the file on disk.
        assertEquals("合同.pdf", ((TextView) activity.findViewById(R.id.pdf_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wb_load).getVisibility());
        assertFalse(activity.isFinishing());
        // Opening a good file raises no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());

        // No file exists at this path, so opening fails, the toast shows and the screen finishes
        // itself.
        Activity broken = open(new File(app.getCacheDir(), "missing.pdf"));
        assertEquals("文件被损坏，预览异常", ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());
    }
}
