/*
 * Checks DocActivity's file list. Files are written under external storage, the activity scans
 * them in the background, and the test waits for the list, lays it out and clicks a row. Only .pdf
 * files are expected as file rows, and picking one finishes the activity with the FileInfo under
 * "fileInfo". A search with no match empties the list and keeps the activity open.
 */
package com.dratetro.DigitalTrust.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.doc.adapter.ExpandableItemAdapter;
import com.dratetro.DigitalTrust.doc.bean.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** JS getFile starts DocActivity for result (request 4); the picked PDF comes back as "fileInfo". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocActivityTest {

    private static File write(String relativePath) throws IOException {
        // Paths are relative to the external storage root; mkdirs creates the folder first.
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only a PDF header and end marker, written into a file named .pdf.
            out.write("%PDF-1.4\n%%EOF\n".getBytes());
        }
        return file;
    }

    /** Lets the background scan finish and the list settle. */
    private static RecyclerView waitForList(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rlv_doc);
        // Polls up to 100 times at 50 ms, about 5 s in total, running the main looper each time so
        // results posted from the background scan reach the adapter; stops at the first non-empty
        // data.
        for (int i = 0; i < 100 && ((ExpandableItemAdapter) list.getAdapter()).getData().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An exact 480 × 1600 measure and layout creates view holders, without which
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    @Test
    public void localPdfIsListedAndPickingItReturnsIt() throws Exception {
        File pdf = write("Download/contract.pdf");
        // A non-PDF file beside the PDF; every file row is then expected to end in .pdf.
        write("Documents/notes.txt");

        Activity activity = Robolectric.buildActivity(DocActivity.class, new Intent()).setup().get();
        RecyclerView list = waitForList(activity);
        List<MultiItemEntity> rows = ((ExpandableItemAdapter) list.getAdapter()).getData();

        int pdfRow = -1;
        for (int i = 0; i < rows.size(); i++) {
            // Other row types are skipped; each FileInfo row must be a PDF, and pdfRow keeps the
            // last one found.
            if (rows.get(i) instanceof FileInfo) {
                assertTrue(((FileInfo) rows.get(i)).fileName.endsWith(".pdf"));
                pdfRow = i;
            }
        }
        assertTrue("the PDF folder is open and lists the file", pdfRow >= 0);
        list.findViewHolderForAdapterPosition(pdfRow).itemView.performClick();

        // Clicking the row picks the file and finishes the activity.
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        FileInfo picked = (FileInfo) result.getSerializableExtra("fileInfo");
        // The local path must be the absolute path of the file written above.
        assertEquals(pdf.getAbsolutePath(), picked.getFileLocalPath());
        assertEquals("contract.pdf", picked.fileName);
    }

    @Test
    public void searchWithoutMatchListsNothing() throws Exception {
        write("Download/contract.pdf");

        Activity activity = Robolectric.buildActivity(DocActivity.class, new Intent()).setup().get();
        RecyclerView list = waitForList(activity);
        ExpandableItemAdapter adapter = (ExpandableItemAdapter) list.getAdapter();
        assertFalse(adapter.getData().isEmpty());

        SearchView search = activity.findViewById(R.id.search_doc);
        // Submits the query (second argument true), then idles the looper so the filter is
        // applied.
        search.setQuery("invoice", true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(adapter.getData().isEmpty());
        // A search does not close the picker.
        assertFalse(activity.isFinishing());
    }
}
