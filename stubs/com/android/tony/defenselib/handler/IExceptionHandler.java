// Stand-in for DefenseCrash's IExceptionHandler: told of each exception the guard catches.
package com.android.tony.defenselib.handler;

public interface IExceptionHandler {

    /**
     * isSafeMode: the main thread's message loop survived the exception;
     * isCrashInChoreographer: it was thrown while drawing or laying out a frame.
     */
    void onCaughtException(Thread thread, Throwable throwable, boolean isSafeMode,
                           boolean isCrashInChoreographer) throws Throwable;
}
