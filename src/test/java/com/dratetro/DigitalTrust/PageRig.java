package com.dratetro.DigitalTrust;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.dratetro.DigitalTrust.activity.LoadAppActivity;
import com.dratetro.DigitalTrust.app.WisConfg;
import com.dratetro.DigitalTrust.bean.JSBean;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.utils.WisdomSharedPreferencesTools;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;
import standin.server.StandInSettings;

/**
 * The main screen as the web page sees it, for tests of the page-driven jobs: starts the server
 * stand-in and points the settings at it, starts the launcher (LoadAppActivity) as Android does,
 * calls the bridge the way the WebView does (on its "JavaBridge" thread) and keeps every
 * {@code javascript:} call the app makes on the WebView, so a test can read a callback by name.
 * Test classes add {@code @Config(shadows = PageRig.PageWebView.class)} (PageWebView also fails
 * a WebView call made off the main thread, as Android does) and call {@link #close()} in @After.
 * The activity is never destroyed: LoadAppActivity.onDestroy ends the process.
 * <pre>
 * rig = PageRig.start();                                         // in @Before
 * rig.call(PageRig.request("storage", "cb", "type", "2", "key", "account"));
 * JsonObject answer = rig.answer("cb");                          // {code, msg, data} of javascript:cb(...)
 * rig.close();                                                   // in @After
 * </pre>
 */
public class PageRig implements AutoCloseable {

    private static final long WAIT_MS = 10_000;

    private final StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends LoadAppActivity> controller;
    private HandlerThread bridgeThread;

    private PageRig(StandInServer server) {
        this.server = server;
    }

    /** Server stand-in started and the settings pointed at it; nothing started yet (first run). */
    public static PageRig prepare() throws Exception {
        // statics a fresh process starts with (the tests share one JVM)
        WisConfg.isAuto = false;
        RequestConfiger.jsToBean = null;
        YxdSDKManager.instance = null;
        // FileProvider keeps the roots it found for an earlier test's directories
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        PageRig rig = new PageRig(StandInServer.start());
        StandInSettings.pointAt(rig.app, rig.server);
        return rig;
    }

    /** prepare(), the first-run agreement already accepted, then launch(). */
    public static PageRig start() throws Exception {
        PageRig rig = prepare();
        WisdomSharedPreferencesTools.saveFirstMarkWithAgreement(rig.app);
        return rig.launch();
    }

    /** Starts the manifest's MAIN/LAUNCHER activity as the launcher does and runs the main looper. */
    @SuppressWarnings("unchecked")
    public PageRig launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        if (info == null) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        Intent launch = Intent.makeMainActivity(new ComponentName(info.activityInfo.packageName, info.activityInfo.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Class<? extends LoadAppActivity> cls = (Class<? extends LoadAppActivity>) Class.forName(info.activityInfo.name);
        controller = Robolectric.buildActivity(cls, launch).setup();
        bridgeThread = new HandlerThread("JavaBridge");
        bridgeThread.start();
        idle();
        return this;
    }

    public StandInServer server() {
        return server;
    }

    public LoadAppActivity activity() {
        return controller.get();
    }

    /** The user leaves the app (Home) and comes back to it: the activity is stopped, then restarted. */
    public void leaveAndReturn() {
        controller.pause().stop();
        controller.restart().resume();
        idle();
    }

    public WebView webView() {
        return activity().findViewById(R.id.mWebView);
    }

    /** The object the app registered as the page's {@code android} bridge. */
    public JSBean bridge() {
        return (JSBean) shadowOf(webView()).getJavascriptInterface("android");
    }

    /** The JSON the page sends: {methods, callback, paramObj:{key: value, ...}}. */
    public static String request(String methods, String callback, Object... paramObj) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 0; i < paramObj.length; i += 2) {
            params.put((String) paramObj[i], paramObj[i + 1]);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("methods", methods);
        json.put("callback", callback);
        json.put("paramObj", params);
        return new Gson().toJson(json);
    }

    /** android.JSToNative(json) as the page calls it; returns when the call has run, main looper idled. */
    public void call(String json) {
        onBridge(() -> bridge().JSToNative(json));
    }

    /** Runs code on the bridge thread (as the page's calls run), rethrowing what it throws. */
    public void onBridge(Runnable code) {
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] thrown = new Throwable[1];
        new Handler(bridgeThread.getLooper()).post(() -> {
            try {
                code.run();
            } catch (Throwable t) {
                thrown[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            for (long end = System.currentTimeMillis() + WAIT_MS; !done.await(5, TimeUnit.MILLISECONDS); ) {
                idle();
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the bridge call did not return");
                }
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (thrown[0] != null) {
            throw new AssertionError("the bridge call threw " + thrown[0], thrown[0]);
        }
        idle();
    }

    /** Runs what is due on the main looper. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run on by the given time, running the main looper's tasks that fall due. */
    public void idleFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Every javascript: text the app ran in the page, in order. */
    public List<String> scripts() {
        return new ArrayList<>(((PageWebView) Shadow.extract(webView())).scripts);
    }

    /** Forgets the calls collected so far. */
    public void clearScripts() {
        ((PageWebView) Shadow.extract(webView())).scripts.clear();
    }

    /**
     * Waits (up to 10 s, idling the main looper) for a call of the page's function fn and returns
     * the first argument of its latest call.
     */
    public String argument(String fn) {
        for (long end = System.currentTimeMillis() + WAIT_MS; ; ) {
            idle();
            String found = null;
            for (String s : scripts()) {
                if (s.startsWith("javascript:" + fn + "(")) {
                    found = s;
                }
            }
            if (found != null) {
                return firstArgument(found.substring(("javascript:" + fn + "(").length()));
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not call " + fn + "; calls: " + scripts());
            }
            sleep(10);
        }
    }

    /** argument(fn) parsed as the app's answer {code, msg, data}. */
    public JsonObject answer(String fn) {
        return JsonParser.parseString(argument(fn)).getAsJsonObject();
    }

    /** Stops the bridge thread and the server (the activity stays: its onDestroy ends the process). */
    @Override
    public void close() throws Exception {
        if (bridgeThread != null) {
            bridgeThread.quit();
        }
        server.stop();
    }

    /** The first argument of javascript:fn('a','b') (from after the parenthesis), unescaped. */
    private static String firstArgument(String args) {
        if (!args.startsWith("'")) {
            return args.substring(0, args.length() - 1);
        }
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < args.length(); i++) {
            char c = args.charAt(i);
            if (c == '\'') {
                break;
            }
            if (c == '\\') {
                c = args.charAt(++i);
                if (c == 'n') {
                    c = '\n';
                } else if (c == 'r') {
                    c = '\r';
                } else if (c == 'u') {
                    c = (char) Integer.parseInt(args.substring(i + 1, i + 5), 16);
                    i += 4;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Keeps the javascript: calls made on a WebView; a call off the main thread fails as on Android. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        final List<String> scripts = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            onMainThread();
            if (url.startsWith("javascript:")) {
                scripts.add(url);
            }
            super.loadUrl(url);
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            onMainThread();
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }

        private static void onMainThread() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("A WebView method was called on thread '" + Thread.currentThread().getName()
                        + "'. All WebView methods must be called on the same thread.");
            }
        }
    }
}
