/*
 * Sends HTTP requests through one lazily built, shared OkHttpClient and hands each outcome back on
 * the UI thread of a given Activity. Each request method shows a loading Dialog, builds its
 * request (JSON, GET, form or multipart upload) with the token in two headers, and enqueues it.
 * Each callback then dismisses the dialog before invoking GetResponse. The JSON and GET methods
 * report a 401 status as the bare string "401". Snapshot photos are posted from a background
 * AsyncTask as a one-element Base64 JSON list, with no headers and no callback. A logging
 * interceptor is also defined here.
 */
package com.dratetro.DigitalTrust.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;

import com.ble.utils.ToastUtil;
import com.dratetro.DigitalTrust.bean.AndroidToJsListBean;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.fenmevo.sdk.common.Base64Utils;
import com.fenmevo.sdk.tools.httpHelper.GsonHelper;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkhttpUtils {
    /**
     * Shared client created on first use by getInstance. Each request method reassigns it to
     * getInstance()'s result, which is the same object once the client is built.
     */
    private static OkHttpClient okHttpClient;


    /**
     * Callback contract: onResponse gets the body text of a 2xx reply. onFailure gets an
     * IOException message, "401" or another error string, depending on the method. Both are called
     * on the Activity's UI thread.
     */
    public interface GetResponse {
        void onResponse(String result);
        void onFailure(String erro);
    }

    //使用单例okhttp客户端
    public static OkHttpClient getInstance() {
        // The client is built only once, so later calls return the same instance and all requests
        // share its connection pool. The write timeout is 120 s, double the 60 s connect and read
        // limits.
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .connectionPool(new ConnectionPool());

            okHttpClient = builder.build();

        }
        return okHttpClient;
    }


    /**
     * Posts json as the request body; url must be non-null and is trimmed before use. On a 2xx
     * reply onResponse gets the body text. On a network failure or a non-2xx status the dialog is
     * dismissed and onFailure is called.
     */
    public static void toHttpSend(Activity context, String url, String json, String token, Dialog load, GetResponse response) {
        if (!url.contains("https") && !url.contains("http")) {
            ToastUtil.show(context,"url地址返回错误，缺少http头部");
            return;
        }
        DialogUtil.showDialog(load);
        MyLog.e("toHttpSend url:" + url);
        MyLog.e("toHttpSend json:" + json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // The same token goes into a "token" header and into Authorization with one leading space;
        // for example, token abc gives Authorization " abc".
        Request request = new Request.Builder()
                .url(url.trim())
                .addHeader("token", token)
                .addHeader("Authorization", " " + token)
                .post(body)
                .build();
        okHttpClient = getInstance();
        // enqueue runs the call on OkHttp's dispatcher threads, so results are posted back with
        // runOnUiThread before the dialog or the caller's callback is touched.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The message is taken on the network thread and passed on as is; getMessage can
                // be null for some IOExceptions.
                String erro = e.getMessage();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.dismissDialog(load);
                        response.onFailure(erro);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response re) throws IOException {
                MyLog.e("re.code():" + re.code());
                // The body string is read here on the background thread, because reading it
                // consumes and closes the body; only the finished String crosses to the UI thread.
                if (re.isSuccessful()) {
                    final String result = re.body().string();
                    MyLog.e("onResponse:" + result);
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.dismissDialog(load);
                            response.onResponse(result);
                        }
                    });
                } else {
                    // For an error status the message is Response.toString(), which holds the
                    // protocol, code, message and URL, not the body. The response is closed
                    // because its body is never read.
                    final String result = re.toString();
                    re.close();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.dismissDialog(load);
                            // A 401 is passed as the bare string "401", so callers can detect it
                            // with an equals check; other codes pass the full description.
                            if (re.code() == 401) {
                                response.onFailure("401");
                            } else {
                                response.onFailure(result);
                            }
                        }
                    });
                }
            }
        });
    }


    /*
    http get
     */
    public static void toHttpGet(Activity context, String url, String token, Dialog load, GetResponse response) {
        // Unlike toHttpSend, the dialog is shown and dismissed directly and only when non-null.
        // The url is trimmed but not checked for a scheme.
        if (load != null) {
            load.show();
        }
        Request request = new Request.Builder()
                .url(url.trim())
                .addHeader("token", token)
                .addHeader("Authorization", " " + token)
                .get()
                .build();
        okHttpClient = getInstance();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String erro = e.getMessage();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (load != null) {
                            load.dismiss();
                        }
                        response.onFailure(erro);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response re) throws IOException {
                if (re.isSuccessful()) {
                    final String result = re.body().string();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (load != null) {
                                load.dismiss();
                            }
                            response.onResponse(result);
                        }
                    });
                } else {
                    final String result = re.toString();
                    re.close();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (load != null) {
                                load.dismiss();
                            }
                            if (re.code() == 401) {
                                response.onFailure("401");
                            } else {
                                response.onFailure(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * post 请求
     */
    public static void toHttpPost(Activity context, String token, String url, Dialog load, HashMap<String, String> map, GetResponse response) {
        // Sends map as an application/x-www-form-urlencoded body; the url is used as given,
        // without trimming.
        if (load != null) {
            load.show();
        }
        MyLog.e(" toHttpPost url:" + url);
        FormBody.Builder builder = new FormBody.Builder();
        // Each map entry becomes one form field in HashMap's unspecified iteration order; an empty
        // map yields an empty form.
        for (String key : map.keySet()) {
            builder.add(key, map.get(key));
        }
        FormBody body = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", token)
                .addHeader("Authorization", " " + token)
                .post(body)
                .build();
        okHttpClient = getInstance();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String erro = e.getMessage();
                MyLog.e(" onFailure:" + erro);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (load != null) {
                            load.dismiss();
                        }
                        response.onFailure(erro);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response re) throws IOException {
                // Logs the ResponseBody object itself, not its text, so the body stays unread for
                // the string() call below.
                MyLog.e(" onResponse:" + re.body());
                if (re.isSuccessful()) {
                    final String result = re.body().string();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (load != null) {
                                load.dismiss();
                            }
                            response.onResponse(result);
                        }
                    });
                } else {
                    // Any non-2xx status, including 401, is reported as the fixed text "获取失败"; the
                    // status code is not passed on.
                    re.close();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (load != null) {
                                load.dismiss();
                            }
                            response.onFailure("获取失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * 上传文件(视频)
     */
    public static void toHttpVideo(Activity context, String token, String url, String filePath, String applyCode, String replenishState, Dialog load, GetResponse response) {
        // Uploads the file at filePath as multipart form data with the text fields applyCode and
        // replenishState. The file is read when the request is sent, so it must still exist at
        // that point.
        if (load != null) {
            load.show();
        }

        File file = new File(filePath);
        // The file part's own content type is multipart/form-data, and its filename is the file's
        // last path element.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MyLog.e("applyCode:" + applyCode + " replenishState:" + replenishState);
        // Builds a FORM-type multipart body with its parts in the order applyCode, replenishState,
        // file.
        MultipartBody body1 = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("applyCode", applyCode)
                .addFormDataPart("replenishState", replenishState)
                .addFormDataPart("file", file.getName(), body)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", token)
                .addHeader("Authorization", " " + token)
                .post(body1)
                .build();
        okHttpClient = getInstance();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String erro = e.getMessage();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (load != null) {
                            load.dismiss();
                        }
                        response.onFailure(erro);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response re) throws IOException {
                if (re.isSuccessful()) {
                    final String result = re.body().string();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (load != null) {
                                load.dismiss();
                            }
                            response.onResponse(result);
                        }
                    });
                } else {
                    // Here the error body is read and appended to "上传失败:", so onFailure carries
                    // the server's reply text; reading the body also closes it.
                    final String erro = "上传失败:" + re.body().string();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (load != null) {
                                load.dismiss();
                            }
                            response.onFailure(erro);
                        }
                    });
                }
            }
        });
    }

    /**
     * 上报
     */
    public static void postSnapPhoto(String snapUrl, String snapCode, String replenishState, byte[] data) {
        // Runs the upload in an AsyncTask with no headers and no result callback, so the caller
        // gets no success or failure signal. AsyncTask requires execute to be called from the main
        // thread.
        new OkhttpUtils.SnapPhotoPost(snapUrl, snapCode, replenishState).execute(data);
    }

    /**
     * Holds the target url and the two codes; the image bytes arrive as the first argument to
     * execute.
     */
    private static class SnapPhotoPost extends AsyncTask<byte[], Void, String> {
        private final String snapUrl;
        private final String snapCode;
        private final String replenishState;

        SnapPhotoPost(String snapUrl, String snapCode, String replenishState) {
            this.snapUrl = snapUrl;
            this.snapCode = snapCode;
            this.replenishState = replenishState;
        }

        @Override
        protected String doInBackground(byte[]... params) {
            // Only params[0] is used; any further arrays are ignored.
            byte[] data = params[0];
            // The image is Base64-encoded and named IMG_ plus the current time with a .jpg suffix.
            // It is then wrapped as a single DataBean in a list, so the JSON body is an array with
            // one element.
            String imgCode = Base64Utils.getFromBASE64StringEncode(data);
            String fileName = "IMG_" + TimeUtils.getCurrentTime() + ".jpg";
            List<AndroidToJsListBean.DataBean> list2 = new ArrayList<>();
            AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean(false, "jpg", fileName, imgCode);
            dataBean.setApplyCode(snapCode);
            dataBean.setFileState("3");
            // replenishCode is copied from the shared RequestConfiger.jsToBean only when jsToBean,
            // its paramObj and the code are all non-null. Otherwise the field keeps whatever the
            // DataBean constructor set.
            if (RequestConfiger.jsToBean != null && RequestConfiger.jsToBean.getParamObj() != null && RequestConfiger.jsToBean.getParamObj().getReplenishCode() != null) {
                dataBean.setReplenishCode(RequestConfiger.jsToBean.getParamObj().getReplenishCode());
            }
            dataBean.setReplenishState(replenishState);
            list2.add(dataBean);
            String json2 = GsonHelper.getInstance().toJson(list2);
            RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json2);
            Request request2 = new Request.Builder()
                    .url(snapUrl)
                    .post(body2)
                    .build();
            okHttpClient = getInstance();
            // The call is enqueued rather than executed, so doInBackground returns at once while
            // the exchange continues on OkHttp's threads. Failures are dropped, and a success body
            // is only written to the log.
            okHttpClient.newCall(request2).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.getMessage();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        Log.i("hexy", "抓拍-->" + response.body().string());
                    } else {
                        response.close();
                    }
                }
            });
            return null;
        }
    }


    /**
     * 创建不校验服务端证书的SSLSocketFactory
     */
    private static SSLSocketFactory createSSLSocketFactory() {

        SSLSocketFactory ssfFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new MyTrustManager()}, new SecureRandom());

            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ssfFactory;
    }


    public static class MyTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[]{};
        }
    }


    /**
     * Logs each request's URL, connection and headers. After proceed it logs the response URL, up
     * to 1 MiB of body, the elapsed time and the headers, then returns the response unchanged.
     */
    public class OkHttpLogInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            long t1 = System.nanoTime();//请求发起的时间
            // chain.connection() is null when this runs as an application interceptor, so the log
            // then shows null.
            MyLog.e(String.format("发送请求 %s on %s%n%s", request.url(), chain.connection(), request.headers()));

            Response response = chain.proceed(request);

            long t2 = System.nanoTime();//收到响应的时间
            // peekBody copies at most 1,048,576 bytes into a separate body, leaving the original
            // response body readable by the caller. Longer bodies are cut short only in the log.
            ResponseBody responseBody = response.peekBody(1024 * 1024);
            // Elapsed time is the nanosecond difference divided by 1e6; for example, 250,000,000
            // ns prints as 250.0ms.
            MyLog.e(String.format("接收响应: [%s] %n返回json:【%s】 %.1fms%n%s",
                    response.request().url(),
                    responseBody.string(),
                    (t2 - t1) / 1e6d,
                    response.headers()));
            return response;
        }
    }

}
