// Stand-in for android-pdfview's draw listener (com.joanzapata.pdfview).
package com.joanzapata.pdfview.listener;

import android.graphics.Canvas;

public interface OnDrawListener {

    /** Called after the page is drawn, to draw over it. */
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
