/*
 * Displays a local PDF file from the "pdfPath" extra in a PDFView with vertical swiping, and shows
 * a title read from the shared RequestConfiger.jsToBean. onCreate installs a crash handler that
 * turns caught exceptions into a "PDF load error" toast, and onDestroy removes it. The handler
 * goes in before initView, because initView already starts loading the file. initData runs after
 * the views are found.
 */
package com.dratetro.DigitalTrust.activity;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.tony.defenselib.DefenseCrash;
import com.android.tony.defenselib.handler.IExceptionHandler;
import com.ble.utils.ToastUtil;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.utils.MyLog;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

public class PDFViewActivity extends AppCompatActivity implements View.OnClickListener {

    private String pdfPath;
    private LinearLayout backLin;
    private PDFView pdfWeb;
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        initCrash();
        initView();
        initData();
    }

    private void initCrash() {
        // Exceptions this handler catches are reported with a toast instead of ending the app. It
        // is removed in onDestroy.
        DefenseCrash.install(new IExceptionHandler() {
            //异常被捕获时回调
            @Override
            public void onCaughtException(Thread thread, Throwable throwable, boolean b, boolean b1) throws Throwable {
                ToastUtil.show(PDFViewActivity.this, "PDF加载异常");
            }

        });
    }
    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the handler does not outlive the activity it shows
        // toasts for.
        DefenseCrash.unInstall();
        super.onDestroy();
    }

    private void initData() {
        backLin.setOnClickListener(this);
        // RequestConfiger.jsToBean and its paramObj must be set before this screen starts.
        titleTv.setText(RequestConfiger.jsToBean.getParamObj().getFileName());
    }

    private void initView() {
        pdfWeb = findViewById(R.id.wb_load);
        backLin = findViewById(R.id.pdf_back);
        titleTv = findViewById(R.id.pdf_title);
        pdfWeb.setVisibility(View.VISIBLE);
        toLoad();
    }

    private void toLoad() {
        // A missing extra leaves pdfPath null; new File(null) then throws a NullPointerException,
        // which the catch below turns into a toast and finish.
        pdfPath = getIntent().getStringExtra("pdfPath");
        MyLog.e("pdfPath:" +pdfPath);
        try {
            pdfWeb.fromFile(new File(pdfPath))
                    .defaultPage(1)
                    .onPageChange(new OnPageChangeListener() {
                        @Override
                        public void onPageChanged(int page, int pageCount) {

                        }
                    })
                    .onDraw(new OnDrawListener() {
                        @Override
                        public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

                        }

                    })
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                        }
                    })
                    .showMinimap(false)//pdf放大的时候，是否在屏幕的右上角生成小地图
                    .swipeVertical(true)//pdf文档翻页是否是垂直翻页，默认是左右滑动翻页
                    .enableSwipe(true)
                    .load();
        } catch (Exception e) {
            // Only errors thrown while building and starting the load reach here. The screen
            // closes after the toast.
            ToastUtil.show(this, "文件被损坏，预览异常");
            finish();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pdf_back:
                finish();
                break;
            default:
                break;
        }
    }
}
