/*
 * Shows a dialog that can't be dismissed, with a numeric password field. It reports through
 * PinInputListener: onPinInput with the typed text on OK, which may be empty, or onCancel.
 */
package cn.org.bjca.signet.component.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

/**
 * PIN pad: a dialog with a hidden numeric field. OK hands on the typed PIN, cancel reports onCancel.
 */
public class PinInputHelper {

    public interface PinInputListener {
        void onCancel();

        void onPinInput(String pin);
    }

    public static void showPinInput(Context context, PinInputListener listener) {
        EditText pinView = new EditText(context);
        // The number class with the password variation hides the digits and brings up a numeric
        // keyboard.
        pinView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(context)
                .setTitle("请输入PIN码")
                .setView(pinView)
                .setCancelable(false)
                .setNegativeButton("取消", (dialog, which) -> listener.onCancel())
                .setPositiveButton("确定", (dialog, which) -> listener.onPinInput(pinView.getText().toString()))
                .show();
    }
}
