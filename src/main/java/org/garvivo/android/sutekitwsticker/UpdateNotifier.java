/*
 * Shows a one-button dialog saying an upgrade exists. Its button opens the app's own store page
 * through a market: URI and then cancels the dialog.
 */
package org.garvivo.android.sutekitwsticker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.garvivo.android.sutekitwsticker.i.ConfirmDialog;

public class UpdateNotifier {

    public static void showUpgradeNotice(final Activity activity) {
        // Inflated with a null parent because the dialog, not a view group, hosts the view.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_message_1button, null);
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setView(contentView);

        ((TextView)contentView.findViewById(R.id.TextMessage)).setText(R.string.upgrade_message);

        Button positiveButton = (Button)contentView.findViewById(R.id.ButtonPositive);
        positiveButton.setText(R.string.upgrade);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id comes from getPackageName, so the link always matches the installed
                // package.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
                dialog.cancel();
            }
        });

        dialog.show();
    }
}
