/*
 * Forwards every Report callback unchanged to one RyReport held by a process-wide singleton.
 * Callers depend only on ZsReport, and the channel is chosen in a single field.
 */
package com.soldano.report;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * The one entry for reports: hands each event to the report channel (RyReport).
 */
public class ZsReport implements Report {

    /**
     * Built lazily by getInstance and kept for the rest of the process.
     */
    private static ZsReport instance;

    /**
     * Each ZsReport owns exactly one channel, and every override below hands it the same arguments
     * with no filtering or reordering.
     */
    private final Report report = new RyReport();

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two
     * instances, each with its own RyReport.
     */
    public static synchronized ZsReport getInstance() {
        if (instance == null) {
            instance = new ZsReport();
        }
        return instance;
    }

    @Override
    public void onApplication(Context context) {
        report.onApplication(context);
    }

    @Override
    public void onCreate(Activity activity) {
        report.onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        report.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        report.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        report.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        report.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        report.onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        report.onRestart(activity);
    }

    @Override
    public void onRegisterEvent(Context context, HashMap<String, String> params) {
        report.onRegisterEvent(context, params);
    }

    @Override
    public void onPayEvent(Context context, HashMap<String, String> params) {
        report.onPayEvent(context, params);
    }

    @Override
    public void onCustomEvent(Context context, String eventType, HashMap<String, String> params) {
        report.onCustomEvent(context, eventType, params);
    }
}
