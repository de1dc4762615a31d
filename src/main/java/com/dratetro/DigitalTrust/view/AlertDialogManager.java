/*
 * Shows two modal countdown dialogs that cannot be cancelled and reports the outcome through one
 * callback. Code 0 means the countdown reached zero, -1 means the left button and -2 means
 * continue in the lock dialog. Each dialog starts a countdown through TimeCountDownUtils and
 * cancels it on dismiss. No shown handler dismisses the dialog, so the caller keeps the returned
 * instance and must dismiss it.
 */
package com.dratetro.DigitalTrust.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.data.BaseData;
import com.dratetro.DigitalTrust.utils.TimeCountDownUtils;

public class AlertDialogManager {
	    /**
	     * Receives the result code and a message for display.
	     */
	    public interface setWaitingDialogListener{
	    	void getResult(int result,String msg);
	    }
	    
	    public static AlertDialog showWaitingSignDialog(Activity activity,String title,final setWaitingDialogListener listener) {
	    	AlertDialog.Builder alert = new AlertDialog.Builder(activity);
	    	AlertDialog dialog = alert.create();
	    	// show() runs first so the dialog's own content is in place before setContentView
	    	// replaces it; the views are then looked up on the window.
	    	dialog.show();
	    	dialog.setCancelable(false);
	    	dialog.getWindow().setContentView(R.layout.dialog_waiting_sign);
	    	Button btn_waiting = dialog.getWindow().findViewById(R.id.btn_waiting);
	    	TextView tv_title = dialog.getWindow().findViewById(R.id.tv_waiting_hint);
	    	TextView tv_time = dialog.getWindow().findViewById(R.id.tv_waiting_time);

	    	tv_title.setText(title);
	    	
	    	// The countdown runs for BaseData.waiting_dialog_time; the listener sees every tick
	    	// but reports only when it reaches 0.
	    	TimeCountDownUtils.setTimeCountDown(1, tv_time,
					BaseData.waiting_dialog_time, new TimeCountDownUtils.timeCountDownListener() {
						@Override
						public void timeListener(int time) {
							if(time == 0){
								listener.getResult(0, "等待已超时");
							}
						}
					});
	    	
	    	btn_waiting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports -1 but leaves the dialog open.
					listener.getResult(-1, "取消等待");
				}
			});
	    	
	    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// timerCancel takes no argument identifying this countdown and relies on the
					// helper's own state.
					TimeCountDownUtils.timerCancel();
				}
			});
	    	return dialog;
	    }

	    /**
	     * Same pattern as the waiting dialog, but the duration comes from the caller and there are
	     * two buttons.
	     */
	    public static AlertDialog showLockSignDialog(Activity activity,long lock_time,final setWaitingDialogListener listener) {
	    	AlertDialog.Builder alert = new AlertDialog.Builder(activity);
	    	AlertDialog dialog = alert.create();
	    	dialog.show();
	    	dialog.setCancelable(false);
	    	dialog.getWindow().setContentView(R.layout.dialog_lock_sign);
	    	Button btn_waiting = dialog.getWindow().findViewById(R.id.btn_left);
	    	Button btn_continue = dialog.getWindow().findViewById(R.id.btn_right);
	    	TextView tv_time = dialog.getWindow().findViewById(R.id.tv_lock_time);
	    	TimeCountDownUtils.setTimeCountDown(2, tv_time,
					lock_time, new TimeCountDownUtils.timeCountDownListener() {
						@Override
						public void timeListener(int time) {
							if(time == 0){
								listener.getResult(0, "等待已超时");
							}
						}
					});

	    	btn_waiting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.getResult(-1, "终止用印");
				}
			});
	    	btn_continue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// -2 tells the caller to keep waiting; the countdown is not restarted here.
					listener.getResult(-2, "继续等待");
				}
			});
	    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismissing by any route stops the countdown so it cannot fire the callback
					// later.
					TimeCountDownUtils.timerCancel();
				}
			});
	    	return dialog;
	    }



}
