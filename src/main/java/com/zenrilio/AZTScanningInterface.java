/*
 * Opens the MipcaActivityCapture scan screen and sends its result back through static callbacks.
 * AZTQRScanWithNavCtr stores a raw callback in scanResult. A receiver registered by
 * registerScanCallback, listening on the ReceiverTag action, passes the broadcast's "result" extra
 * to that callback. For this to work, the receiver must be registered before scanning and released
 * with scanCallbackDestory. aztSweepCode wraps the scan in a parser that turns the text into JSON
 * for the scanAllResult callback.
 */
package com.zenrilio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.example.scanlibrary.MipcaActivityCapture;
import com.example.scanlibrary.bean.ScanParseBean;
import com.example.scanlibrary.tools.ScanParseTools;

/**
 * 类功能：扫码接口
 */

public class AZTScanningInterface {
    /**
     * Holds only the latest callback. Each scan overwrites it, and nothing here clears it.
     */
    private static GetBaseScanResult scanResult;
    /**
     * Caller callback for aztSweepCode. It is invoked only by the parsing wrapper that is stored
     * in scanResult.
     */
    private static GetBaseScanResult scanAllResult;

    /**
     * @param context    上下文对象
     * @param scanResult 回调接口
     */
    public static void AZTQRScanWithNavCtr(Context context,
                                           GetBaseScanResult scanResult) {
        AZTScanningInterface.scanResult = scanResult;
        Intent intent = new Intent();
        intent.setClass(context, MipcaActivityCapture.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 注册接收扫码结果的广播
     *
     * @param context
     * @return 要销毁的 registerScanCallback
     */
    public static AztScanBroadcastReceiver registerScanCallback(Context context) {
        AztScanBroadcastReceiver aztScanBroadcastReceiver = new AztScanBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ReceiverTag.getReceiverSendFunctionAction(context));
        // From Android 13, a runtime receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(aztScanBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(aztScanBroadcastReceiver, intentFilter);
        }
        return aztScanBroadcastReceiver;
    }

    /**
     * 注销 registerScanCallback 注册的广播
     *
     * @param context
     * @param receiver 要销毁的广播
     */
    public static void scanCallbackDestory(Context context, AztScanBroadcastReceiver receiver) {
        // Android throws IllegalArgumentException if this receiver was never registered or has
        // already been unregistered.
        context.unregisterReceiver(receiver);
    }

    /**
     * 接收广播用的
     */
    public static class AztScanBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");

            // Every broadcast is reported as a success with empty instructions. If the extra is
            // absent, the result is null.
            if (scanResult != null)
                scanResult.onResult(true, "", result);
        }
    }


    /**
     * 扫码接口，只需要实现回调   回调信息会封装成json
     *
     * @param context    上下文对象
     * @param scanResult 回调接口
     */
    public static void aztSweepCode(Context context,
                                    GetBaseScanResult scanResult) {
        AZTScanningInterface.scanAllResult = scanResult;
        AZTScanningInterface.AZTQRScanWithNavCtr(context,
                new GetBaseScanResult() {

                    @Override
                    public void onResult(boolean defaultFalse, String instructions,
                                         String result) {
                        if (defaultFalse) {

                            ScanParseBean bean = new ScanParseBean();
                            // Text wrapped in Azt tags gets type 2, and its parser may return a
                            // different bean or null. Text wrapped in Segment tags gets type 1,
                            // and the tags are stripped before parsing. Any other text is parsed
                            // into the bean without a type being set here.
                            if (result.startsWith("<Azt>") && result.endsWith("</Azt>")) {
                                bean.setType("2");
                                bean = ScanParseTools.paresAzt(result, bean);
                            } else if (result.startsWith("<Segment>") && result.endsWith("</Segment>")) {
                                bean.setType("1");
                                result = result.replace("<Segment>", "");
                                result = result.replace("</Segment>", "");
                                ScanParseTools.setSegment(result, bean);
                            } else {
                                ScanParseTools.getOtherInfo(result, bean);
                            }
                            // Only the Azt branch reassigns bean, so null here means the Azt parse
                            // failed. The raw text is then passed back with a parse-error message.
                            if (bean == null) {
                                scanAllResult.onResult(false, "数据解析异常", result);
                            } else {
                                scanAllResult.onResult(true, "", ScanParseTools.beanToJson(bean));
                            }
                        } else {
                            // A failed scan forwards the scanner's instructions with an empty
                            // result.
                            scanAllResult.onResult(false, instructions, "");
                        }

                    }
                });

    }


}
