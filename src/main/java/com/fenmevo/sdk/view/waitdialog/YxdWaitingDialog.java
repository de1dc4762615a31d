/*
 * Builds a loading dialog that cannot be dismissed by the user. It inflates the yxddialog_view
 * layout, installs a spinning-ball indicator in its animation view, and sets the layout as the
 * content of the Dialog the caller passes in. It then returns that same Dialog instance.
 */
package com.fenmevo.sdk.view.waitdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenmevo.sdk.R;

/**
 * 类功能：显示提示等待框
 */
public class YxdWaitingDialog {
    /**
     * 等待框
     *
     * @param context
     * @param loadingDialog
     * @return
     */
    public static Dialog createCustomDialog(Context context, Dialog loadingDialog) {
        // dialog 样式
        View view = LayoutInflater.from(context).inflate(R.layout.yxddialog_view, null);// 得到加载view
        LinearLayout layout = view.findViewById(R.id.dialog_view_lin);// 加载布局
        // 加载动画控件
        YxdWaitingDialogAVLoadingIndicator avi = view.findViewById(R.id.avi);
        try {
            // The indicator is created by reflection. If that fails, the stack trace is printed,
            // the indicator is left unset, and the dialog is still configured and returned.
            YxdWaitingDialogIndicator indicator = YxdWaitingDialogBallSpinFadeLoaderIndicator.class.newInstance();
            avi.setIndicator(indicator);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Neither the back key nor an outside touch closes the dialog, so the caller must dismiss
        // it in code.
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setCanceledOnTouchOutside(false);
        // The content fills the dialog window. The caller's Dialog is changed in place rather than
        // copied.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        return loadingDialog;
    }
}
