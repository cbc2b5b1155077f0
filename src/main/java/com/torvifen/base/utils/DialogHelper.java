/*
 * Builds and shows AlertDialogs for an Activity, forwarding each button click to a listener
 * supplied by the caller. Every dialog has an OK (positive) button, an optional Cancel (negative)
 * button and, in one variant, a neutral button. Each show method assembles its dialog with
 * AlertDialog.Builder and then passes it to showDialogWithCheck, which shows it only while the
 * activity is non-null and not finishing. The listener's type decides which callbacks can be
 * reached.
 */
package com.torvifen.base.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import de.lorentz.pumpscanner.R;

public class DialogHelper {
    private static final String TAG = DialogHelper.class.getSimpleName();

    /**
     * Labels the buttons with the button_ok and button_cancel string resources. When
     * hasNegativClick is false, no Cancel button is added at all. The canceledOnTouchOutside flag
     * is passed directly to setCancelable.
     */
    public static void showDialog(final Activity activity, String title, String message, boolean hasNegativClick, boolean canceledOnTouchOutside, final DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(canceledOnTouchOutside);
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
            if (listener != null) {
                listener.onClickPositive();
            }
        });
        // The negative callback fires only for a DialogListenerWithNegative. A plain
        // DialogListener, a DialogListenerThreeButtons or a null listener still gets the button,
        // which closes the dialog with no callback.
        if (hasNegativClick) {
            builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                if (listener instanceof DialogListenerWithNegative) {
                    ((DialogListenerWithNegative)listener).onClickNegative();
                }
            });
        }
        showDialogWithCheck(activity, builder.create());
    }

    /**
     * Same flow as the first overload, except that the button captions come from positiveButton
     * and negativeButton. negativeButton is ignored when hasNegativClick is false.
     */
    public static void showDialog(final Activity activity, String title, String message, String positiveButton, String negativeButton, boolean hasNegativClick, boolean canceledOnTouchOutside, final DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(canceledOnTouchOutside);
        builder.setPositiveButton(positiveButton, (dialog, which) -> {
            if (listener != null) {
                listener.onClickPositive();
            }
        });
        if (hasNegativClick) {
            builder.setNegativeButton(negativeButton, (dialog, which) -> {
                if (listener instanceof DialogListenerWithNegative) {
                    ((DialogListenerWithNegative)listener).onClickNegative();
                }
            });
        }
        showDialogWithCheck(activity, builder.create());
    }

    /**
     * Same as the first overload, with an icon resource id set through setIcon.
     */
    public static void showDialog(final Activity activity, int icon, String title, String message, boolean hasNegativClick, boolean canceledOnTouchOutside, final DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(icon);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(canceledOnTouchOutside);
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
            if (listener != null) {
                listener.onClickPositive();
            }
        });
        if (hasNegativClick) {
            builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                if (listener instanceof DialogListenerWithNegative) {
                    ((DialogListenerWithNegative)listener).onClickNegative();
                }
            });
        }
        showDialogWithCheck(activity, builder.create());
    }



    /**
     * This is the shared last step of every show method. A null or finishing activity skips the
     * show silently. Any exception from show() is logged as a warning and not passed on, so the
     * caller cannot tell whether the dialog appeared.
     */
    public static void showDialogWithCheck(Activity activity, AlertDialog dialog) {
        if (activity != null && !activity.isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                Log.w(TAG, "showDialog: error on show dialog >> ", e);
            }
        }
    }

    /**
     * Does nothing unless the activity is non-null and not finishing and the dialog is non-null.
     */
    public static void dismissDialogInterface(Activity activity, DialogInterface dialog) {
        if (activity != null && !activity.isFinishing() && dialog != null) {
            dialog.dismiss();
        }
    }

    public interface DialogListener {
        /**
         * Listener for click on ok button
         */
        void onClickPositive();

    }

    /**
     * The two-button show methods test for this subtype with instanceof before calling
     * onClickNegative.
     */
    public interface DialogListenerWithNegative extends DialogListener {
        /**
         * Listener for click on cancel button
         */
        void onClickNegative();
    }

    /**
     * The positive and neutral buttons are always added; the negative button is added only when
     * hasNegativClick is true. onClickNegative is called directly on the listener. A single null
     * check on the listener guards all three callbacks.
     */
    public static void showDialogWithThreeButtons(Activity activity, String title, String message, String positiveButton, String neutralButton, String negativeButton, boolean hasNegativClick, boolean canceledOnTouchOutside, final DialogListenerThreeButtons listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(canceledOnTouchOutside);
        builder.setPositiveButton(positiveButton, (dialog, which) -> {
            if (listener != null) {
                listener.onClickPositive();
            }
        });
        builder.setNeutralButton(neutralButton, (dialog, which) -> {
            if (listener != null) {
                listener.onClickNeutral();
            }
        });
        if (hasNegativClick) {
            builder.setNegativeButton(negativeButton, (dialog, which) -> {
                if (listener != null) {
                    listener.onClickNegative();
                }
            });
        }
        showDialogWithCheck(activity, builder.create());
    }

    /**
     * Declares its own onClickNegative instead of extending DialogListenerWithNegative. An
     * instance passed to showDialog therefore gets no negative callback there.
     */
    public interface DialogListenerThreeButtons extends DialogListener {
        /**
         * Listener for click on cancel button
         */
        void onClickNegative();

        /**
         * Listener for click on neutral button
         */
        void onClickNeutral();
    }
}
