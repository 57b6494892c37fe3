/*
 * Wraps an AlertDialog.Builder fixed to the platform Theme_Material_Light_Dialog_Alert style, with
 * chainable setters for title, message, cancelability and two buttons; show() builds and displays
 * the dialog.
 */
package com.velvibex.baselib.view.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** AlertDialog.Builder with a Material alert-dialog theme. */
public class CompatThemeDialogHelper {

    private final AlertDialog.Builder builder;

    public CompatThemeDialogHelper(Activity activity) {
        // The theme is set in the builder's constructor, so it applies to every dialog the builder
        // makes, whatever theme the activity has.
        builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
    }

    public CompatThemeDialogHelper setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public CompatThemeDialogHelper setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public CompatThemeDialogHelper setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public CompatThemeDialogHelper setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public CompatThemeDialogHelper setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog show() {
        // Builder.show() creates and displays a new dialog on each call, so calling it twice gives
        // two dialogs; the returned AlertDialog lets the caller dismiss it later.
        return builder.show();
    }
}
