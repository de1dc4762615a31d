/*
 * Two-pass gesture setup screen: the user draws a pattern, draws it again to confirm, and the
 * activity returns the processed pattern to its caller. The step field drives updateView, which
 * onCreate calls with STEP_1 and onPatternDetected calls after moving to STEP_3 or STEP_4. The
 * first accepted pattern is copied into choosePattern and drawn as a path on LockIndicator, and
 * the second drawing is compared with it. On a match the pattern goes through Base64Utils and
 * AES.jiami and is returned with RESULT_OK; on a mismatch the flow restarts after a delay.
 */
package com.dratetro.DigitalTrust.activity.lock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ble.utils.ToastUtil;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.activity.BaseActivity;
import com.fenmevo.sdk.common.Base64Utils;
import com.dratetro.DigitalTrust.utils.MyLog;
import com.dratetro.DigitalTrust.utils.update.AES;
import com.dratetro.DigitalTrust.view.lock.LockIndicator;
import com.dratetro.DigitalTrust.view.lock.LockPatternView;

import java.util.ArrayList;
import java.util.List;

public class LockSetupActivity extends BaseActivity implements LockPatternView.OnPatternListener, View.OnClickListener {

    private static final String TAG = "LockSetupActivity";
    private static final int STEP_1 = 1; // 开始设置
    private static final int STEP_2 = 2;
    private static final int STEP_3 = 3; // 等待确认
    private static final int STEP_4 = 4; // 绘制完成

    private RelativeLayout backLay;
    private LockIndicator mLockIndicator;
    private LockPatternView lockPatternView;

    /**
     * Maps a row and column to the digit label passed to LockIndicator.setPath; initPreviewViews
     * fills it before any pattern can arrive.
     */
    private String[][] mPreviewViews = new String[3][3];

    private TextView hintTv;

    private int step;
    /**
     * Null means no first pattern has been taken yet, which is how onPatternDetected tells the
     * first drawing from the confirmation.
     */
    private List<LockPatternView.Cell> choosePattern;
    private boolean confirm = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_signature_set_activity);
        initPreviewViews();
        step = STEP_1;
        initView();
        updateView();
    }

    private void initView(){
        lockPatternView = findViewById(R.id.lock_pattern);
        mLockIndicator = findViewById(R.id.lock_indicator);
        backLay = findViewById(R.id.lock_back);
        hintTv = findViewById(R.id.lock_set_hint);
        backLay.setOnClickListener(this);
        lockPatternView.setOnPatternListener(this);
    }

    private void updateView() {

        switch (step) {
            case STEP_1:
                choosePattern = null;
                confirm = false;
                // Clears the saved pattern and the flag so the next drawing is treated as the
                // first.
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
                break;
            case STEP_2:
                lockPatternView.disableInput();
                break;
            case STEP_3:
                updatePreviewViews();
                hintTv.setText("确认手势解锁密码");
                // The first pattern stays on screen for half a second before the grid is cleared
                // for the confirmation drawing.
                new Handler().postDelayed(new clearStateRunnable(), 500);
                lockPatternView.enableInput();
                break;
            case STEP_4:
                if (confirm) {
                    // 输入一致
                    lockPatternView.disableInput();
                    String patternString = LockPatternView.patternToString(choosePattern);

                    String lockPs = AES.jiami(Base64Utils.getFromBASE64EncodeStr(patternString));

                    Intent result = new Intent();
                    result.putExtra("Flag", true);
                    result.putExtra("data",lockPs);
                    // The caller gets "Flag" true and the converted pattern under "data"; the raw
                    // cell list is not returned.
                    setResult(RESULT_OK,result);
                    finish();

                } else {

                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    lockPatternView.enableInput();
                    ToastUtil.show(LockSetupActivity.this, R.string.lockpattern_two_error);
                    mLockIndicator.setPath("");
                    // step goes back to STEP_1 without calling updateView, and the reset happens
                    // in reStartRunnable after 1.3 seconds. Until then choosePattern still holds
                    // the first pattern, so a drawing made in that window is compared against it.
                    step = STEP_1;
                    hintTv.setText("重新设置手势解锁密码");

                    new Handler().postDelayed(new reStartRunnable(), 1300);
                }
                break;
        }

    }

    private void updatePreviewViews() {

        if (lockPatternView == null) {
            return;
        }
        String str = "";
        for (LockPatternView.Cell cell : choosePattern) {
            // Each digit is put in front of the string built so far, so the path comes out
            // reversed: cells (0,0), (1,1), (2,2) give "951".
            str = mPreviewViews[cell.getRow()][cell.getColumn()] + str;
        }
        mLockIndicator.setPath(str);
    }

    private void initPreviewViews() {

        mPreviewViews = new String[3][3];
        mPreviewViews[0][0] = "1";
        mPreviewViews[0][1] = "2";
        mPreviewViews[0][2] = "3";
        mPreviewViews[1][0] = "4";
        mPreviewViews[1][1] = "5";
        mPreviewViews[1][2] = "6";
        mPreviewViews[2][0] = "7";
        mPreviewViews[2][1] = "8";
        mPreviewViews[2][2] = "9";
    }

    @Override
    public void onPatternStart() {
        MyLog.e("onPatternStart");
    }

    @Override
    public void onPatternCleared() {
        MyLog.e("onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        MyLog.e("onPatternDetected");
        // A drawing of fewer than four cells changes neither step nor choosePattern; a three-cell
        // drawing, for example, is shown as wrong and cleared after one second.
        if(pattern.size()< 4){
            Toast.makeText(this, R.string.lockpattern_recording_incorrect_too_short, Toast.LENGTH_LONG).show();
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            new Handler().postDelayed(new clearStateRunnable(), 1000);

            return;
        }

        if(choosePattern == null){
            // Copied so the saved first pattern does not share the list object passed in by the
            // view.
            choosePattern = new ArrayList<>(pattern);
            step = STEP_3;
            updateView();
            return;
        }

        // List.equals compares the two lists element by element in order, so the same cells drawn
        // in a different order do not confirm.
        confirm = choosePattern.equals(pattern);
        step = STEP_4;
        updateView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lock_back:
                finish();
                break;
        }

    }

    final class clearStateRunnable implements Runnable {
        @Override
        public void run() {

            lockPatternView.clearPattern();

        }
    }

    final class reStartRunnable implements Runnable {
        @Override
        public void run() {

            // Clears the first pattern and the confirmation flag so the next drawing starts a new
            // setup.
            choosePattern = null;
            confirm = false;

            lockPatternView.clearPattern();

        }
    }
}
