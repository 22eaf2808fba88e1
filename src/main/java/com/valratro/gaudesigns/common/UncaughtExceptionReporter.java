package com.valratro.gaudesigns.common;

import android.content.Context;

public class UncaughtExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public UncaughtExceptionReporter(Context context) {
        this.context = context;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        ErrorLogger.reportException(context, "Uncaught in " + thread.getName(), new Exception(throwable));
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
