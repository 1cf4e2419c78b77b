/*
 * Counts runs of the flow with two boolean flags in the private "check" preferences file, setting
 * "checked_and" and then "checked_ram", then showing a long toast on every later call.
 */
package com.taldelia.verify;

import android.content.Context;
import android.widget.Toast;

import com.selnonor.maxpayne.MyApp;

public class ActivationChecker {
    // The first two calls only set the flags; from the third call on the toast is shown.
    public static void runCheckFlow(MyApp app) {
        boolean checked_and = app.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checked_and", false);

        if (checked_and) {
            boolean checked_ram = app.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checked_ram", false);
            if (!checked_ram) {
                // commit writes synchronously, so the flag is saved before the method returns.
                app.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checked_ram", true).commit();
            } else {
                Toast.makeText(app, "Скaчано с www.mirror.example.", Toast.LENGTH_LONG).show();
            }
        } else {
            // Only this flag is set on the first call; "checked_ram" stays unset until the next
            // call.
            app.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checked_and", true).commit();
        }
    }
}
