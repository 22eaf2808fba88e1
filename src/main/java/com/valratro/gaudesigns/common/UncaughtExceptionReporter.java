package com.valratro.gaudesigns.common;

import android.content.Context;

import com.loopj.android.http.RequestHandle;

public class UncaughtExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public UncaughtExceptionReporter(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // a reporter installed again hands on to the first one's handler, so that one crash gives one report
        this.previousHandler = previous instanceof UncaughtExceptionReporter
                ? ((UncaughtExceptionReporter) previous).previousHandler : previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        RequestHandle report = ErrorLogger.reportException(context, "Uncaught in " + thread.getName(), new Exception(throwable));
        long end = System.currentTimeMillis() + 3000; // the report goes out before the crash is handed on
        while (report != null && !report.isFinished() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
