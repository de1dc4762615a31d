// Stand-in for DefenseCrash (com.android.tony.defenselib): keeps the main thread's message loop
// alive past uncaught exceptions and hands them, and those of other threads, to the handler.
package com.android.tony.defenselib;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.tony.defenselib.handler.IExceptionHandler;

public class DefenseCrash {

    private static final String TAG = "DefenseCrash";
    private static Application application;
    private static volatile IExceptionHandler handler;
    private static Thread.UncaughtExceptionHandler previous;
    private static boolean defaultSet;
    private static boolean guarding;

    public static void initialize(Application app) {
        application = app;
    }

    public static void install(IExceptionHandler exceptionHandler) {
        handler = exceptionHandler;
        if (!defaultSet) {
            defaultSet = true;
            previous = Thread.getDefaultUncaughtExceptionHandler();
            final Thread.UncaughtExceptionHandler prev = previous;
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    if (!deliver(t, e, false) && prev != null) {
                        prev.uncaughtException(t, e);
                    }
                }
            });
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                guardMainLoop();
            }
        });
    }

    public static void unInstall() {
        handler = null;
        if (defaultSet) {
            defaultSet = false;
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    /**
     * Runs the main thread's messages in a loop of its own that catches what they throw. Only
     * done where the main thread is already running its message loop (not under a test runner
     * that drives the main looper by hand).
     */
    private static void guardMainLoop() {
        if (guarding || !inMessageLoop()) {
            return;
        }
        guarding = true;
        while (true) {
            try {
                Looper.loop();
            } catch (Throwable e) {
                if (!deliver(Thread.currentThread(), e, true)) {
                    guarding = false;
                    throw e;
                }
            }
        }
    }

    private static boolean inMessageLoop() {
        for (StackTraceElement el : Thread.currentThread().getStackTrace()) {
            if ("android.os.Looper".equals(el.getClassName()) && "loop".equals(el.getMethodName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean deliver(Thread thread, Throwable e, boolean safeMode) {
        IExceptionHandler h = handler;
        if (h == null) {
            return false;
        }
        boolean inChoreographer = false;
        for (StackTraceElement el : e.getStackTrace()) {
            if ("android.view.Choreographer".equals(el.getClassName())) {
                inChoreographer = true;
                break;
            }
        }
        try {
            h.onCaughtException(thread, e, safeMode, inChoreographer);
        } catch (Throwable t) {
            Log.e(TAG, "exception handler failed", t);
        }
        return true;
    }
}
