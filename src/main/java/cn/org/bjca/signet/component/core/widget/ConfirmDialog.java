/*
 * Wraps an AlertDialog with a title, a message and two buttons; it is built once in the
 * constructor and shown by show(). The buttons get their listeners only in the show listener,
 * because getButton gives the buttons only once the dialog is shown. Each click dismisses the
 * dialog first, then calls the caller's listener with the clicked view.
 */
package cn.org.bjca.signet.component.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * Asks the user to confirm; each button hands its own view to its listener.
 */
public class ConfirmDialog {

    private final AlertDialog dialog;

    public ConfirmDialog(Context context, String title, String message, String cancelText, String okText,
                         View.OnClickListener cancelListener, View.OnClickListener okListener) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(cancelText, null)
                .setPositiveButton(okText, null)
                .create();
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
                dialog.dismiss();
                cancelListener.onClick(v);
            });
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                dialog.dismiss();
                okListener.onClick(v);
            });
        });
    }

    public void show() {
        dialog.show();
    }
}
