/*
 * Shows a confirmation built from the shared yes-or-no layout and runs the caller's action when
 * the user confirms. The dialog is created and shown inside the constructor, and both button
 * handlers dismiss it through the alertDialog field.
 */
package dev.dev7.dvpn.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dev.dev7.dvpn.R;

public class DisconnectDialog {
    /**
     * Assigned just before show, so it is already set when either button's handler can run.
     */
    private AlertDialog alertDialog;

    public DisconnectDialog( Activity activity, Runnable runnable ) {
        initDisconnectDialog( activity, runnable );
    }

    private void initDisconnectDialog( Activity activity, Runnable runnable ) {
        // CREATE DIALOG :
        AlertDialog.Builder builder = new AlertDialog.Builder( activity );
        // LINK WITH CONFIRM DIALOG VIEW :
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_yes_or_no,null);
        // INIT VIEWS :
        TextView dyn_tv_description = dialogView.findViewById(R.id.dyn_tv_description);
        Button dyn_btn_yes = dialogView.findViewById(R.id.dyn_btn_yes);
        Button dyn_btn_no = dialogView.findViewById(R.id.dyn_btn_no);
        // INIT VIEWS CONTENT :
        dyn_tv_description.setText("Are you sure to disconnect?");
        dyn_btn_no.setText("No, Cancel");
        dyn_btn_yes.setText("Yes, disconnect");
        // INIT EVENTS :
        dyn_btn_no.setOnClickListener( view -> {
            alertDialog.dismiss();
        });
        dyn_btn_yes.setOnClickListener( view -> {
            // The dialog is dismissed only if the runnable returns normally. If the runnable
            // throws, the exception is swallowed and the dialog stays open.
            try {
                runnable.run();
                alertDialog.dismiss();
            } catch (Exception e) {

            }
        });
        // SET DIALOG VIEW :
        builder.setView(dialogView);
        // Because the dialog is cancelable, back or an outside tap closes it without running the
        // action.
        builder.setCancelable(true);
        // SHOW DIALOG
        alertDialog = builder.create();
        alertDialog.show();
    }
}
