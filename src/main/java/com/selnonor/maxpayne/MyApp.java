/*
 * Runs ActivationChecker's check flow once for each process start, before Android creates any
 * activity.
 */
package com.selnonor.maxpayne;

import android.app.Application;

import com.taldelia.verify.ActivationChecker;

public class MyApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ActivationChecker.runCheckFlow(this);
    }
}
