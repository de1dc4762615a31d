/*
 * Builds and sends GET, POST and multipart POST requests through the xUtils x.http() client, and
 * relays the outcome to an OnHttpResListener. A constructor stores the URL, the optional request
 * data, the listener and optional headers, and may open a loading dialog that cannot be cancelled.
 * send(HttpMode) then picks the request style and decides whether the response is Base64-decoded.
 * Every request path fills one lazily created RequestParams and ends in onReqCallBack, which
 * decodes the response, reports to the listener, shows error toasts and closes the dialog. The
 * dialog, isBaseDecrypt and params are per-instance state, so each send on an instance sees the
 * values left by the previous one.
 */
package com.fenmevo.sdk.tools;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.fenmevo.sdk.R;
import com.fenmevo.sdk.view.waitdialog.YxdWaitingDialog;
import com.fenmevo.sdk.yxd_interface.OnHttpResListener;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpSender {
    private String mRequestUrl = "";
    /**
     * Request data. GET and Multi parse it as JSON into key/value pairs, while the POST-style
     * modes send it unchanged as the body. When it is null, no parameters or body are added.
     */
    private String mRequest =null;
    /**
     * Request label that GET requests log and that onFinished passes to the listener.
     */
    private String name =">>";
    /**
     * Separator placed between the URL and the first GET parameter; a blank value is replaced by
     * "&" before use.
     */
    private String firstCharForGetRequest ="?";

    private Dialog loadDialog; //加载对话框
    private OnHttpResListener onHttpResListener;
    private Context context;
    /**
     * When true, onSuccess Base64-decodes the response before handing it on. send() sets it for
     * each mode, but Get leaves it as it was, which is true on a fresh instance.
     */
    private Boolean isBaseDecrypt =true;
    /**
     * Created by the first request and reused by later sends on the same instance, so settings and
     * headers added earlier stay in place.
     */
    private RequestParams params;//请求参数
    /**
     * Extra headers that addDefHeaders copies into params once and then clears.
     */
    private Map<String,String> headerMap;
    /**
     * @param url 请求地址
     * @param context 上下文
     * @param callback 回调
     */
    public HttpSender(String url,Context context, OnHttpResListener callback) {
        this.mRequestUrl = url;
        this.onHttpResListener = callback;
        this.context = context;
    }

    /**
     * @param url 请求地址
     * @param context 上下文
     * @param data 请求数据
     * @param callback 回调
     */
    public HttpSender(String url,Context context, String data, OnHttpResListener callback) {
        this.mRequestUrl = url;
        this.mRequest = data;
        this.onHttpResListener = callback;
        this.context = context;
    }

    /**
     * Like the data constructor, but opens the loading dialog only when isShowLoading is true.
     */
    public HttpSender(String url,Context context, String data, OnHttpResListener callback,boolean isShowLoading) {
        this.mRequestUrl = url;
        this.mRequest = data;
        this.onHttpResListener = callback;
        this.context = context;
        if(isShowLoading) showDialog();
    }

    /**
     * @param name 请求名称
     * @param url 请求地址
     * @param context 上下文
     * @param callback 回调
     */
    public HttpSender(String url,String name, Context context, OnHttpResListener callback) {
        this.mRequestUrl = url;
        this.onHttpResListener = callback;
        this.name = name;
        this.context = context;
        // The named constructors that take no isShowLoading flag always open the dialog. It closes
        // only through the request callbacks, the blank-URL exit or dismissDialog.
        showDialog();
    }

    /**
     * @param name 请求名称
     * @param url 请求地址
     * @param context 上下文
     * @param data 请求数据
     * @param callback 回调
     */
    public HttpSender(String url,String name,  String data,Context context, OnHttpResListener callback) {
        this.mRequestUrl = url;
        this.onHttpResListener = callback;
        this.name = name;
        this.mRequest = data;
        this.context = context;
        showDialog();
    }

    /**
     * @param name 请求名称
     * @param url 请求地址
     * @param context 上下文
     * @param data 请求数据
     * @param callback 回调
     */
    public HttpSender(String url,String name,  String data,Context context, OnHttpResListener callback,Boolean isShowLoading) {
        this.mRequestUrl = url;
        this.onHttpResListener = callback;
        this.name = name;
        this.mRequest = data;
        this.context = context;
        if(isShowLoading) showDialog();
    }

    /**
     * @param name 请求名称
     * @param url 请求地址
     * @param context 上下文
     * @param data 请求数据
     * @param callback 回调
     */
    public HttpSender(String url,String name,  String data,Context context, OnHttpResListener callback,Boolean isShowLoading,Map<String,String> headers) {
        this.mRequestUrl = url;
        this.onHttpResListener = callback;
        this.name = name;
        this.mRequest = data;
        this.context = context;
        this.headerMap = headers;
        if(isShowLoading) showDialog();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getmRequest() {
        return mRequest;
    }

    public void setmRequest(String mPostRequest) {
        this.mRequest = mPostRequest;
    }

    public String getmRequestUrl() {
        return mRequestUrl;
    }

    public void setmRequestUrl(String mRequestUrl) {
        this.mRequestUrl = mRequestUrl;
    }

    /**
     * GET POST请求入口
     */
    public void send(HttpMode httpMode) {
        // Falls back to "HttpSender" as the request name only when no name was given.
        if (name == null) name = HttpSender.class.getSimpleName();
        MyLog.d("request:"+mRequestUrl);
        // Post decodes the response from Base64. AZT and Update take the same POST path without
        // decoding, and Multi sends multipart form fields without decoding.
        switch (httpMode) {
            case Get:{
                requestGet();
                break;
            }
            case Post:{
                isBaseDecrypt =true;
                requestPost();
                break;
            }
            case AZT:
            case Update:{
                isBaseDecrypt =false;
                requestPost();
                break;
            }
            case Multi:{
                isBaseDecrypt =false;
                requestMulti();
                break;
            }
        }
    }

    /**
     * GET 请求
     */
    private void requestGet() {
        //请求地址不能为空
        if (StringUtil.isBlank(mRequestUrl)) {
            MyLog.d("GET请求 Url为空");
            dismissDialog();
            return;
        }
        // Example: URL "/api" with data {"a":"1","b":"x y"} becomes "/api?a=1&b=x%20y". Only the
        // values are URI-encoded, keys are appended as they are, and the trailing "&" is then
        // removed.
        StringBuilder requestUrStringBuilder = new StringBuilder(mRequestUrl);
        //是否携带数据
        if (null != mRequest) {
            //判断一下第一个是&还是?
            if (StringUtil.isBlank(firstCharForGetRequest)) {
                firstCharForGetRequest = "&";
            }
            requestUrStringBuilder.append(firstCharForGetRequest);
            //Json封装参数到Map
            Map jsonMap = gsonUtil.getInstance().Obj2Map(mRequest);
            //循环字符串,拼接成key=value&形式的字符串
            for (String key : (Set<String>) jsonMap.keySet()) {
                requestUrStringBuilder.append(key + "=" + Uri.encode(String.valueOf(jsonMap.get(key))));
                requestUrStringBuilder.append("&");
            }
            //去除最后一个&
            requestUrStringBuilder.deleteCharAt(requestUrStringBuilder.length() - 1);

        }
        MyLog.d("GET请求名称: " + name + "\n" + "GET请求Url: " + requestUrStringBuilder.toString());
        // If params already exists from an earlier send, it is kept as is, so the URL built here
        // takes effect only on the first request of this instance.
        if(params==null)
            params = new RequestParams(requestUrStringBuilder.toString());
        //设置超时 毫秒
        params.setConnectTimeout(30*1000);
        // The response goes to onReqCallBack, which handles decoding, the listener calls and
        // closing the dialog.
        x.http().request(HttpMethod.GET, params, new onReqCallBack());
    }

    /**
     * Copies the constructor headers into params and clears headerMap, so they are added on the
     * first send only. params must already exist, and each caller creates it first.
     */
    public void addDefHeaders(){
        if(headerMap!=null&&headerMap.size()>0){
            for(Map.Entry<String, String> entry: headerMap.entrySet()) {
                params.addHeader(entry.getKey(), entry.getValue());
            }
            headerMap.clear();
        }
    }

    /**
     * Multi 请求
     */
    private void requestMulti() {
        //请求地址不能为空
        if (StringUtil.isBlank(mRequestUrl)) {
            MyLog.d("POST请求 Url为空");
            dismissDialog();
            return;
        }
        if(params==null)
            params = new RequestParams(mRequestUrl);
        // The multipart settings, headers, TLS socket factory and form fields are added only when
        // data exists; with null data a bare POST goes to the URL.
        if (null != mRequest) {//判断参数是否为空
            //设置true将会支持多段提交文件
            params.setMultipart(true);
            //是否使用cookie
            params.setUseCookie(false);
            //超时时间
            params.setConnectTimeout(10 * 1000);

            addDefHeaders();

            //接受的类型
            params.addHeader("Accept","application/json");

            params.setSslSocketFactory(getSSLContext(context).getSocketFactory());

            // Each top-level JSON key becomes one form field, whose value is passed as an Object
            // with no content type.
            Map<String, Object> paramsMap = gsonUtil.getInstance().json2Map(mRequest);
            //循环参数map
            for (String key : paramsMap.keySet()) {
                params.addBodyParameter(key, paramsMap.get(key), null);
            }
        }
        MyLog.d("headers:" + params.getHeaders().toString());
        MyLog.d("params:" + params.getFileParams().toString());
        x.http().request(HttpMethod.POST, params, new onReqCallBack());
    }

    /**
     * Multi 请求
     */
    private void requestMultis() {
        //请求地址不能为空
        if (StringUtil.isBlank(mRequestUrl)) {
            MyLog.d("POST请求 Url为空");
            dismissDialog();
            return;
        }
        if(params==null)
            params = new RequestParams(mRequestUrl);
        if (null != mRequest) {//判断参数是否为空
            //设置true将会支持多段提交文件
            params.setMultipart(true);
            //是否使用cookie
            params.setUseCookie(false);
            //超时时间
            params.setConnectTimeout(10 * 1000);

            addDefHeaders();

            //接受的类型
            params.addHeader("Accept","application/json");

            params.setSslSocketFactory(getSSLContext(context).getSocketFactory());

            Map<String, Object> paramsMap = gsonUtil.getInstance().json2Map(mRequest);
            //循环参数map
            for (String key : paramsMap.keySet()) {
                params.addBodyParameter(key, paramsMap.get(key), null);
            }
        }
        MyLog.d("headers:" + params.getHeaders().toString());
        MyLog.d("params:" + params.getFileParams().toString());
        x.http().request(HttpMethod.POST, params, new onReqCallBack());
    }

    /**POST 请求 */
    private void requestPost() {
        //请求地址不能为空
        if (StringUtil.isBlank(mRequestUrl)) {
            MyLog.d("POST请求 Url为空");
            dismissDialog();
            return;
        }
        MyLog.d("======requestUrl========:"+mRequestUrl);
        if(params==null)
            params = new RequestParams(mRequestUrl);
        // Headers, the 60-second timeout and the TLS socket factory are applied only when data is
        // present; the data string is then sent unchanged as the raw body.
        if (null != mRequest) {//判断参数是否为空

            addDefHeaders();

            //超时时间
            params.setConnectTimeout(60*1000);
            params.setSslSocketFactory(getSSLContext(context).getSocketFactory());

            MyLog.d(">>Request:"+mRequest.toString());
            // Logs the request as it reads after Base64 decoding, while the body sent is still the
            // original string.
            MyLog.d(">>isBaseDecrypt Request:"+Xmlread.getFromBASE64StringUtf(mRequest.toString()));
            params.setBodyContent(mRequest);

        }
        x.http().request(HttpMethod.POST, params, new onReqCallBack());
    }
    /**
     * 请求回调
     */
    private class onReqCallBack implements Callback.CommonCallback<String> {

        /**
         * Decodes only when isBaseDecrypt is set, and leaves the loading dialog for onFinished to
         * close.
         */
        @Override
        public void onSuccess(String result) {
            MyLog.json(">>result:"+result);
            if(isBaseDecrypt){
                result = Xmlread.getFromBASE64StringUtf(result);
            }
            MyLog.json(result);
            onHttpResListener.onSuccess(result);

        }

        /**
         * The listener is told first. A toast then names the failure for connect, HTTP,
         * unknown-host and timeout errors, while any other error is only logged.
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            MyLog.d( "Response onReqCallBack onError:" + ex);
            onHttpResListener.onError(ex, isOnCallback);
            if (ex instanceof ConnectException) {
                Toast.makeText(context, "服务器连接失败！",Toast.LENGTH_SHORT).show();
            } else if (ex instanceof HttpException) { // 网络错误
                Toast.makeText(context, "网络异常",Toast.LENGTH_SHORT).show();
            } else if (ex instanceof UnknownHostException) {
                Toast.makeText(context, "网络连接异常",Toast.LENGTH_SHORT).show();
            } else if(ex instanceof SocketTimeoutException){
                Toast.makeText(context, "网络连接响应超时",Toast.LENGTH_SHORT).show();
            } else {
                Log.d("接口", "onError: " + ex.toString());
            }
            dismissDialog();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            onHttpResListener.onCancelled(cex);
            dismissDialog();
        }

        /**
         * Reports the request name to the listener and closes the dialog, which may already have
         * been dismissed by onError or onCancelled.
         */
        @Override
        public void onFinished() {
            onHttpResListener.onFinished(name);
            dismissDialog();
        }
    }

    /**
     * Request styles chosen in send(); Update and AZT follow the same path.
     */
    public enum HttpMode {
        /**
         * 请求方式 - GET POST
         */
        Get,Post,Update,Multi,AZT
    }

    /**
     * 显示加载动画
     */
    public void showDialog(){
        // Each call creates a new dialog in the loading_dialog style and stores it, so
        // dismissDialog closes the most recent one.
        loadDialog = new Dialog(context, R.style.loading_dialog);
        //初始化自定义样式dialog
        YxdWaitingDialog.createCustomDialog(context,loadDialog);
        loadDialog.setCancelable(false);
        loadDialog.show();
    }

    /**
     * 关闭加载动画
     */
    public void dismissDialog(){
        if(loadDialog!=null){
            loadDialog.dismiss();
        }
    }

    /**
     * Builds a TLS context that trusts the device's default certificate authorities. It returns
     * null if the trust manager algorithm or TLS is unavailable or the key store cannot be read.
     */
    private static SSLContext getSSLContext(Context context) {
        try {
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            //使用系统默认的信任证书
            tmf.init((KeyStore) null);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            try {
                sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            return sslContext;
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Joins entries as key'value pairs separated by "^", in the map's iteration order, and writes
     * a null value as empty; e.g. {a=1, b=null} gives "a'1^b'". There is no trailing "^" because
     * one is added only when another entry follows.
     */
    public static String transMapToString(Map map){
        java.util.Map.Entry entry;
        StringBuffer sb = new StringBuffer();
        for(Iterator iterator = map.entrySet().iterator();iterator.hasNext();){
            entry = (java.util.Map.Entry)iterator.next();
            sb.append(entry.getKey().toString()).append( "'" ).append(null==entry.getValue()?"":
                    entry.getValue().toString());
            if (iterator.hasNext()) {
                sb.append("^");
            }
        }
        return sb.toString();
    }
}
