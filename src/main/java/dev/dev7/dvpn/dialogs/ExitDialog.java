package dev.dev7.dvpn.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

/** Asks before leaving the app; yes finishes the activity. */
public class ExitDialog {

    public ExitDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Are you sure to exit?")
                .setPositiveButton("Yes, exit", (dialog, which) -> activity.finish())
                .setNegativeButton("No, Cancel", null)
                .show();
    }
}
