package com.zennetia.fortunatepeople.extra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.ColorInt;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zennetia.fortunatepeople.activity.PlayVideoActivity;

import java.io.ByteArrayOutputStream;

import static com.zennetia.fortunatepeople.extra.Constants.PLAY_VIDEO_IDENTIFY;
import static com.zennetia.fortunatepeople.extra.Constants.TAG;

public class L {
    /**
     * Show logs
     */
    public static void m(String msg, String type) {
        // Any unrecognised type falls to the default branch. A null type throws here. Every level
        // logs at error priority.
        switch (type) {
            case "error":
                Log.e(TAG + " Error:", msg);
                break;
            case "debug":
                Log.e(TAG + " debug:", msg);
                break;
            case "warning":
                Log.e(TAG + " warn:", msg);
                break;
            default:
                Log.e(TAG + " error:", msg);
        }
    }

    /**
     * Show toast
     */
    public static void t(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }


    /**
     * This mehtod will set status bar color
     *
     * @param activity reference of activity in which status bar color to change
     * @param colorId  color id that you want to pass @ColorInt
     */
    public static void setStatusBarColor(Activity activity, @ColorInt int colorId) {
        // Below Lollipop this does nothing, because Window.setStatusBarColor does not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            activity.getWindow().setStatusBarColor(colorId);
    }

    /**
     * This method will set background drawable to given view
     *
     * @param view     reference of view to change background
     * @param drawable reference of drawable to set as background of view
     */
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * This method will set styled HTML data in textView
     *
     * @param textView reference of txtView in which HTML to set
     * @param html     HTML that you want to set in TextView
     */
    public static void setHTMLInTextView(TextView textView, String html) {
        // Uses the mode-aware fromHtml on N and later, and the single-argument form on older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(
                    html,
                    Html.FROM_HTML_MODE_COMPACT));
        } else {
            textView.setText(Html.fromHtml(html));
        }

    }

    /**
     * Show progressdialog
     */
    public static ProgressDialog showDialog(Context context) {
        // The dialog cannot be cancelled by back or by an outside touch, so the caller must
        // dismiss it through hideDialog.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("please wait...");
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    /**
     * Hide progressdialog
     */
    public static void hideDialog(ProgressDialog progressDialog) {
        // Accepts null and a dialog that is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * get image uri from bitmap
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Each call inserts a new image into the shared gallery with the title "Title".
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public static void openChooseDialog(Context context) {
        final String[] items = {"Camera", "Gallery"};
        final AlertDialog.Builder chooseDialog = new AlertDialog.Builder(context);
        // Camera opens PlayVideoActivity with no extra. Gallery adds PLAY_VIDEO_IDENTIFY set to
        // gallery_pick.
        chooseDialog.setTitle("Select Chant From").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (items[which].equals("Camera")) {
                    context.startActivity( new Intent(context, PlayVideoActivity.class));
                } else {
                    context.startActivity(new Intent(context, PlayVideoActivity.class).putExtra(PLAY_VIDEO_IDENTIFY,"gallery_pick"));
                }
            }
        });
        chooseDialog.setNegativeButton("Cancel", null);
        final AlertDialog alertDialog = chooseDialog.create();
        // The dialog can only be closed through an item or the Cancel button.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        // Dialog buttons exist only once the dialog is shown, so the colour is applied in this
        // listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
            }
        });

        alertDialog.show();
    }
}
