/*
 * Shared activity base that pins resources to a default configuration, runs a caller's action once
 * a runtime permission is granted, and reports resume and pause to Umeng analytics.
 * checkPermission stores the granted and denied actions by request code. It then either runs the
 * granted action at once or asks the system. The system's answer reaches
 * onRequestPermissionsResult, which looks the actions up by the same code.
 */
package com.evsalio.lequan.activity;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {
    private Map<Integer, Runnable> allowableRunnables = new HashMap<>();
    private Map<Integer, Runnable> deniedRunnables = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Resets the resource configuration to defaults on every lookup
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        // A fresh default configuration replaces the system one, so the user's font scale setting
        // does not change text size.
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics());
        return res;
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * Reusing a request code replaces its granted action, while a denied action from an earlier
     * call stays mapped if the new call passes null.
     */
    protected void checkPermission(int requestCode, String permissionName, Runnable allowableRunnable, Runnable deniedRunnable) {
        if (allowableRunnable == null) {
            throw new IllegalArgumentException("allowableRunnable == null");
        }
        allowableRunnables.put(requestCode, allowableRunnable);
        if (deniedRunnable != null) {
            deniedRunnables.put(requestCode, deniedRunnable);
        }
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        // Before Android M permissions are granted at install, so the action runs directly.
        if (sdkVersion >= Build.VERSION_CODES.M) {
            int checkPermission = ContextCompat.checkSelfPermission(getApplicationContext(), permissionName);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permissionName}, requestCode);
            } else {
                allowableRunnable.run();
            }
        } else {
            allowableRunnable.run();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, matching the single permission requested; an empty
        // result, as when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Runnable allowableRunnable = allowableRunnables.get(requestCode);
            if (allowableRunnable != null) {
                allowableRunnable.run();
            }
        } else {
            // The denied callback is optional
            Runnable deniedRunnable = deniedRunnables.get(requestCode);
            if (deniedRunnable != null) {
                deniedRunnable.run();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Tells the push agent the app started on every resume.
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
