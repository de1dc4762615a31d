/*
 * Fills a caller-supplied Dialog with the inflated waiting view, whose loading widget gets a
 * ball-spin-fade indicator created by reflection. The dialog is made non-cancellable by back press
 * and by outside touch. Its content is set to the inner LinearLayout at full width and height, and
 * the same Dialog object is returned.
 */
package azt.com.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenmevo.sdk.R;

/**
 * 自定义等待对话框，不可取消
 */

public class WaitingDialog {

    public static Dialog createCustomDialog(Context context, final Dialog mWaitingDialog) {
        View view = LayoutInflater.from(context).inflate(R.layout.azt_dialog_view, null);// 得到加载view
        LinearLayout layout = view.findViewById(R.id.dialog_view_lin);// 加载布局
        WaitingDialogAVLoadingIndicator avi = view.findViewById(R.id.avi);
        // If reflection fails, the exception is only printed and the widget keeps whatever
        // indicator it already had.
        try {
            WaitingDialogIndicator indicator = WaitingDialogBallSpinFadeLoaderIndicator.class.newInstance();
            avi.setIndicator(indicator);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // 对话框
        mWaitingDialog.setCancelable(false);// 设置是否点击取消
        mWaitingDialog.setCanceledOnTouchOutside(false);//是否点击屏幕以外取消Dialog
        mWaitingDialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));// 设置布局
        return mWaitingDialog;
    }

}
