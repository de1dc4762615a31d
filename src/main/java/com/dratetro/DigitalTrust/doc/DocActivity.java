/*
 * Screen that hosts the document picker; DocFragment's adapter receives its selectedFileInfoList
 * and requires this activity as host, and the back view simply finishes it.
 */
package com.dratetro.DigitalTrust.doc;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.activity.BaseActivity;
import com.dratetro.DigitalTrust.doc.bean.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class DocActivity extends BaseActivity{
    private LinearLayout backLin;
    /**
     * Passed to the adapter that DocFragment builds.
     */
    public List<FileInfo> selectedFileInfoList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_file);
        initView();
    }

    private void initView(){
        backLin = findViewById(R.id.doc_back);
        backLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
