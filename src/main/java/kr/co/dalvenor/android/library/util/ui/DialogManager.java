/*
 * Builds one AlertDialog with title, message, an OK button and a cancel listener, shown as an
 * alert or, with a Cancel button added, as a confirm. The callback interfaces overload cancel so
 * that a dismissal and the Cancel button reach separate methods.
 */
package kr.co.dalvenor.android.library.util.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows alert and confirm dialogs and reports how they closed.
 */
public class DialogManager
{
    private final Logger log = LoggerFactory.getLogger(DialogManager.class);

    private static final DialogManager instance = new DialogManager();

    public interface AlertCallback
    {
        /** the dialog was cancelled, by back or a touch outside it */
        public void cancel(DialogInterface dialog);
        /** the OK button */
        public void ok(DialogInterface dialog, int which);
    }

    public interface ConfirmCallback extends AlertCallback
    {
        /** the Cancel button */
        public void cancel(DialogInterface dialog, int which);
    }

    public static DialogManager getInstance()
    {
        return instance;
    }

    private AlertDialog.Builder createBuilder(Context context, String title, String message, AlertCallback callback)
    {
        // callback::cancel fits OnCancelListener's single argument, so it binds to the
        // one-argument cancel even when a ConfirmCallback is passed.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, callback::ok)
                .setOnCancelListener(callback::cancel);
    }

    public void showAlert(Context context, String title, String message, AlertCallback callback)
    {
        log.debug("alert: {}", message);
        createBuilder(context, title, message, callback).show();
    }

    public void showConfirm(Context context, String title, String message, ConfirmCallback callback)
    {
        log.debug("confirm: {}", message);
        // As a click listener taking (dialog, which), callback::cancel binds to ConfirmCallback's
        // two-argument cancel here.
        createBuilder(context, title, message, callback)
                .setNegativeButton(android.R.string.cancel, callback::cancel)
                .show();
    }
}
