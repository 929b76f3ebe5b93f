/*
 * A plain AlertDialog subclass for a given context; it adds no behavior.
 */
package org.garvivo.android.sutekitwsticker.i;

import android.app.AlertDialog;
import android.content.Context;

public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }
}
