package com.dratetro.DigitalTrust.utils;

import android.app.Activity;
import android.app.Dialog;

import com.dratetro.DigitalTrust.app.BaseAPI;
import com.dratetro.DigitalTrust.bean.SealBean;
import com.fenmevo.sdk.tools.httpHelper.GsonHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The platform calls around one seal use: its seal list, the use count, and the remote approval
 * of a use by another user (ask, notify, cancel, and the WebSocket that brings the decision).
 * Addresses start from the "baseUrl" setting the page stores; answers arrive on the UI thread.
 */
public class RemoteConfirmUtils {
    static final String REMOTE_AUTH = "/azt-seal-wisdom/api/seal/use/remoteAuth";

    public interface RemoteResult {
        void getResult(boolean isSuccess, String result);
    }

    /**
     * state 0: socket open (the WebSocket is handed over to be closed later); 1 approved;
     * -1 refused; -2 and -3 ended (message says why).
     */
    public interface RemoteSocketResult {
        void getResult(int state, WebSocket webSocket, String message);
    }

    public interface SealResult {
        void onSuccess(SealBean result);

        void onFail(String msg);
    }

    private static String baseUrl(Activity activity) {
        return WisdomSharedPreferencesTools.getStorage(activity, "baseUrl");
    }

    /**
     * The seals of a use application: GET baseUrl + sealListInfo/applyCode.
     */
    public static void getSealList(Activity activity, String token, String applyCode, Dialog loading, final SealResult result) {
        OkhttpUtils.toHttpGet(activity, baseUrl(activity) + BaseAPI.MORESEAL + applyCode, token, loading,
                new OkhttpUtils.GetResponse() {
                    @Override
                    public void onResponse(String response) {
                        SealBean bean = GsonHelper.getInstance().json2Bean(response, SealBean.class);
                        if (bean == null) {
                            result.onFail("印章列表数据解析失败");
                        } else {
                            result.onSuccess(bean);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        result.onFail(error);
                    }
                });
    }

    /**
     * Counts one seal use on the server (url from the page). The answer is the raw reply, or on
     * failure an error text ("401" when the login was taken over).
     */
    public static void updateCount(Activity activity, String url, String json, String token, Dialog loading, final RemoteResult result) {
        OkhttpUtils.toHttpSend(activity, url, json, token, loading, new OkhttpUtils.GetResponse() {
            @Override
            public void onResponse(String response) {
                result.getResult(true, response);
            }

            @Override
            public void onFailure(String error) {
                result.getResult(false, error);
            }
        });
    }

    /**
     * Whether this use (id) needs a remote approval: "0" no (or already approved), "1" yes, send
     * the notice, "2" a notice is already waiting, "-1" refused (locked).
     */
    public static void toCheckRemoteAuth(Activity activity, String token, String id, Dialog loading, RemoteResult result, String sealId) {
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        body.addProperty("sealId", sealId);
        post(activity, REMOTE_AUTH + "/check", body, token, loading, result, true);
    }

    /**
     * Asks the approving user (push notice) to allow this use; signType 0 single, 1 cross-page,
     * 2 batch.
     */
    public static void toMobileNotice(Activity activity, int signType, String token, String id, Dialog loading, RemoteResult result, String sealId) {
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        body.addProperty("sealId", sealId);
        body.addProperty("signType", String.valueOf(signType));
        post(activity, REMOTE_AUTH + "/notice", body, token, loading, result, false);
    }

    /**
     * Withdraws a waiting approval request.
     */
    public static void cancelMobileNotice(Activity activity, String id, String token, Dialog loading, RemoteResult result, String sealId) {
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        body.addProperty("sealId", sealId);
        post(activity, REMOTE_AUTH + "/cancel", body, token, loading, result, false);
    }

    /**
     * Replies are {code, msg, data}: code "0" answers true with data (the state) or msg,
     * anything else false with msg.
     */
    private static void post(Activity activity, String path, JsonObject body, String token, Dialog loading,
                             final RemoteResult result, final boolean answerData) {
        OkhttpUtils.toHttpSend(activity, baseUrl(activity) + path, body.toString(), token, loading, new OkhttpUtils.GetResponse() {
            @Override
            public void onResponse(String response) {
                JsonObject reply = GsonHelper.getInstance().json2Bean(response, JsonObject.class);
                if (reply == null || !reply.has("code")) {
                    result.getResult(false, "返回数据解析失败");
                    return;
                }
                String msg = text(reply, "msg");
                if ("0".equals(text(reply, "code"))) {
                    result.getResult(true, answerData ? text(reply, "data") : msg);
                } else {
                    result.getResult(false, msg);
                }
            }

            @Override
            public void onFailure(String error) {
                result.getResult(false, error);
            }
        });
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * Waits for the decision on use id: opens webSocketUrl + id, whose messages are
     * {state, msg}. A decision (1, -1, -2, -3) is reported once; a connection that cannot be
     * opened reports -3. After the socket is open, its end is left to the caller (it cancels it,
     * and the waiting dialog has its own time limit).
     */
    public static void socketMobileNotice(final Activity activity, String webSocketUrl, String id, final RemoteSocketResult result) {
        Request request = new Request.Builder().url(webSocketUrl + id).build();
        OkhttpUtils.getInstance().newWebSocket(request, new WebSocketListener() {
            private boolean opened;
            private boolean decided;

            @Override
            public void onOpen(final WebSocket webSocket, Response response) {
                opened = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.getResult(0, webSocket, "");
                    }
                });
            }

            @Override
            public void onMessage(final WebSocket webSocket, String text) {
                MyLog.e("remote socket: " + text);
                final JsonObject message;
                try {
                    message = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    return;
                }
                final int state;
                try {
                    state = Integer.parseInt(text(message, "state"));
                } catch (NumberFormatException e) {
                    return;
                }
                if (decided || (state != 1 && state != -1 && state != -2 && state != -3)) {
                    return;
                }
                decided = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.getResult(state, webSocket, text(message, "msg"));
                    }
                });
            }

            @Override
            public void onFailure(final WebSocket webSocket, Throwable t, Response response) {
                if (opened || decided) {
                    return;
                }
                decided = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.getResult(-3, webSocket, "远程确认连接失败");
                    }
                });
            }
        });
    }
}
