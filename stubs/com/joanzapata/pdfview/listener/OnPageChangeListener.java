// Stand-in for android-pdfview's page-change listener (com.joanzapata.pdfview).
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {

    /** page counts from 1. */
    void onPageChanged(int page, int pageCount);
}
