package dev.dev7.dvpn.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

/** A wait dialog that the user cannot cancel; it is built here and not shown. */
public class ProcessDialog {
    private final AlertDialog alertDialog;

    public ProcessDialog(Activity activity) {
        alertDialog = new AlertDialog.Builder(activity).setMessage("Please wait...").setCancelable(false).create();
    }
}
