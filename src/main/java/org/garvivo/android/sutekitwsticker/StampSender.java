/*
 * Sends a stamp image to other apps, or opens SendStampActivity so the user can pick one first.
 * launchSendStamp only packs the creator, stamp and category into the intent. startSendStamp
 * decodes the stamp resource, passes it to shareStamp and records it as recently used. shareStamp
 * writes a PNG into the cache dir and sends it as a StampProvider URI with read permission
 * granted. The static autoSend flag, set by startAutoSend and cleared by stopAutoSend, steers
 * direct sends to LINE_PACKAGE.
 */
package org.garvivo.android.sutekitwsticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.garvivo.android.sutekitwsticker.StampRepository.StampId;
import org.garvivo.android.sutekitwsticker.ui.activity.SendStampActivity;

public class StampSender {

    private static final String LINE_PACKAGE = "jp.naver.line.android";

    // On while MainActivity is in the foreground with sending enabled.
    private static boolean autoSend;

    public static void launchSendStamp(Activity activity, int creator, int index, String categoryName) {
        Intent intent = new Intent(activity, SendStampActivity.class);
        intent.putExtra("creator_index", creator);
        intent.putExtra("stamp_index", index);
        intent.putExtra("category_string", categoryName);
        activity.startActivity(intent);
    }

    // The chooser keeps a missing target app from crashing the screen.
    public static void shareStamp(Activity activity, Bitmap bitmap, String suggestedName, String targetPackage) {
        // The file takes the suggested name as given, so sending the same stamp again overwrites
        // its earlier copy.
        File file = new File(activity.getCacheDir(), suggestedName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("StampSender", "cannot write " + file, e);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, StampProvider.getUri(suggestedName));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null package leaves the choice of app to the user.
        intent.setPackage(targetPackage);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    // Sends stamps.get(position) at once, as SendStampActivity's buttons do.
    public static void startSendStamp(Activity activity, List<StampId> stamps, int position, boolean toLine) {
        StampId id = stamps.get(position);
        int resId = StampRepository.stampResIds[id.creator][id.index];
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);
        // The file is named after the resource id plus .png, which StampProvider later resolves in
        // the cache dir. LINE_PACKAGE is targeted when either toLine or autoSend is true.
        shareStamp(activity, bitmap, resId + ".png", toLine || autoSend ? LINE_PACKAGE : null);
        StampRepository.getInstance().markStampUsed(id.creator, id.index);
    }

    public static void startAutoSend(Context context) {
        autoSend = true;
    }

    public static void stopAutoSend(Context context) {
        autoSend = false;
    }
}
