package com.torvifen.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

/**
 * Registers itself in onCreate for lifecycle callbacks and keeps the simple class name of the
 * visible activity in static state, so screens can check it without holding an Activity reference.
 */
public class LorentzApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks
{
    private static final String TAG = "LorentzApplication";

    /**
     * An empty value means no tracked activity is visible. It is also empty while Introduction
     * shows, because the previous activity's pause clears it first.
     */
    private static String foregroundActivityName = ""; // stores the name of the foreground activity and is cleared on pause
    private static Context appContext;


    @Override
    public void onCreate()
    {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        // Stays null until onCreate runs, so callers of getAppContext must run after application
        // start.
        appContext = getApplicationContext();
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        // triggered when a form starts to display
        // foregroundActivityName is set when an activity is moved into the foreground
        String activityName = activity.getClass().getSimpleName();
        Log.d(TAG, "onActivityStarted: " + activityName);
        /* Bypass for the Introduction class */
        if (!activityName.equals("Introduction"))
        {
            foregroundActivityName = activityName;
        }
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        // Triggered when becoming the foreground form
        String activityName = activity.getClass().getSimpleName();
        /* Bypass for the Introduction class */
        if (!activityName.equals("Introduction"))
        {
            foregroundActivityName = activityName;
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        // invoked, when a form is about to go inactive
        foregroundActivityName = "";
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        // triggered, when a form is created
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }

    public static String getLastActivitySimpleName()
    {
        return foregroundActivityName;
    }

    /**
     * Compares simple names only, so classes with the same simple name in different packages count
     * as a match.
     */
    public static boolean isActivityInForeground(Activity activity)
    {
        return activity != null && foregroundActivityName.equals(activity.getClass().getSimpleName());
    }

    //to get Application Context
    public static Context getAppContext() {
        return appContext;
    }
}
