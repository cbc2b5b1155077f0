/*
 * Wraps one private preferences file named "settings" behind a single shared instance with typed
 * getters and setters. getInstance creates that instance on the first call and returns the same
 * one after that. Every put and remove call goes through edit() and apply(), so the new value is
 * visible to getters at once and is written to disk asynchronously. Getters return the caller's
 * default when a key is absent.
 */
package com.torvifen.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Wrapper for SharedPreferences
 */
public class SharedPreferencesHelper {

    private static SharedPreferencesHelper instance;
    private SharedPreferences sharedPreferences;

    /**
     * Only the context passed on the first call opens the file, and contexts passed later are
     * ignored. For this reason callers such as PermissionHelper pass the application context
     * rather than an activity.
     */
    public static SharedPreferencesHelper getInstance(final Context context) {
        if (instance == null) {
            instance = new SharedPreferencesHelper(context);
        }
        return instance;
    }

    private SharedPreferencesHelper(@NonNull final Context context) {
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getString(@NonNull final String key, @NonNull final String def) {
        return sharedPreferences.getString(key, def);
    }

    /**
     * An absent key gives an empty string here, not null.
     */
    @Nullable
    public String getString(@NonNull final String key) {
        return sharedPreferences.getString(key, "");
    }

    public void putString(@NonNull final String key, @NonNull final String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void remove(@NonNull final String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    public int getInt(@NonNull final String key, int def) {
        return sharedPreferences.getInt(key, def);
    }

    public void putInt(@NonNull final String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public long getLong(@NonNull final String key, long def) {
        return sharedPreferences.getLong(key, def);
    }

    public void putLong(@NonNull final String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(@NonNull final String key, boolean def) {
        return sharedPreferences.getBoolean(key, def);
    }

    public void putBoolean(@NonNull final String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

}
