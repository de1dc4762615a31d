/*
 * Replaces PdfRenderer's constructor, getPageCount and close. The constructor reads every byte
 * from the descriptor and throws IOException when the content lacks the PDF header; getPageCount
 * returns the number of page objects it counted, and close closes the descriptor.
 */
package com.dratetro.DigitalTrust.activity;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Test PdfRenderer (the platform's has no native part under Robolectric): opens the file, refuses
 * one that is not a PDF and counts its pages; it renders nothing.
 */
@Implements(PdfRenderer.class)
public class ShadowCountingPdfRenderer {

    private ParcelFileDescriptor input;
    private int pageCount;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
            byte[] buffer = new byte[4096];
            // Reads until read returns 0 or -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        // ISO-8859-1 maps each byte to exactly one character, so any binary content still
        // converts.
        String text = bytes.toString(StandardCharsets.ISO_8859_1.name());
        if (!text.startsWith("%PDF-")) {
            throw new IOException("not a PDF");
        }
        // \b keeps "/Type /Pages" from matching, so onePagePdf counts 1; limit -1 keeps trailing
        // empty pieces, so a match at the very end still counts.
        pageCount = text.split("/Type /Page\\b", -1).length - 1;
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected void close() {
        try {
            input.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
