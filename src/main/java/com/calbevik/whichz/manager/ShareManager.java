/*
 * Shows a list dialog of share options and sends a fixed share text to the option the user taps.
 * getInstance keeps one shared instance and hands it the caller's Context on every call.
 * openDialog fills the dialog from the share_options string array through ShareArrayAdapter and
 * registers this object as the click listener. onClick maps the tapped row index to one of five
 * share methods. The intent-based methods, apart from mail, catch ActivityNotFoundException and
 * show an AppError instead.
 */
package com.calbevik.whichz.manager;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.calbevik.whichz.R;
import com.calbevik.whichz.util.AppError;

/**
 * Opens the share dialog and handles the chosen share option.
 */
public class ShareManager implements DialogInterface.OnClickListener {
    /**
     * Kept for the life of the process; each getInstance call hands it the caller's Context, so
     * the dialog and intents start from the screen in use.
     */
    private static ShareManager instance;

    public static ShareManager getInstance(Context context) {
        if (instance == null)
            instance = new ShareManager(context);
        instance.context = context;

        return instance;
    }

    private Context context;

    /**
     * Public, so an instance can also be built apart from the shared one; each instance keeps its
     * own context.
     */
    public ShareManager(Context context) {
        this.context = context;
    }

    /**
     * The adapter draws one row per share_options entry, and the tapped row's index reaches
     * onClick as which, so the array order has to match the cases there.
     */
    public void openDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setAdapter(new ShareArrayAdapter(context, R.layout.layout_share,
                context.getResources().getStringArray(R.array.share_options)), this);
        builder.create().show();
    }

    /**
     * Builds a feed dialog on the active Facebook SDK session with fixed name, caption and link
     * values and the given text as the description, then shows it directly.
     */
    public void shareWithFacebook(String text) {
        Bundle params = new Bundle();
        params.putString("name", "Which'z");
        params.putString("caption", "http://app.example");
        params.putString("description", text);
        params.putString("link", "http://app.example/share");
        WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(context, Session.getActiveSession(), params)).build();
        feedDialog.show();
    }

    /**
     * setPackage ties the send to one app, so no chooser appears; when that app is missing,
     * startActivity throws ActivityNotFoundException and the catch shows an AppError built from a
     * string resource.
     */
    public void shareWithTwitter(String text) {
        try {
            Intent tweetIntent = new Intent(Intent.ACTION_SEND);
            tweetIntent.putExtra(Intent.EXTRA_TEXT, text);
            tweetIntent.setType("text/plain");
            tweetIntent.setPackage("com.twitter.android");
            context.startActivity(tweetIntent);
        } catch (ActivityNotFoundException e) {
            AppError error = new AppError(context.getResources().getString(R.string.error_activity_not_found_for_twitter));
            error.showError();
        }

    }

    /**
     * Same flow as shareWithTwitter, with a different target package and error string.
     */
    public void shareWithWhatsApp(String text) {
        try {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            AppError error = new AppError(context.getResources().getString(R.string.error_activity_not_found_for_whatsapp));
            error.showError();
        }

    }

    /**
     * Like the Twitter and WhatsApp paths, a device with no SMS handler gets an error instead.
     */
    public void ShareWithSMS(String text) {
        try {
            // The bare sms: URI carries no recipient, so the messaging app opens with only the
            // sms_body extra filled in.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:"));
            sendIntent.putExtra("sms_body", text);
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            AppError error = new AppError(context.getResources().getString(R.string.error_activity_not_found_for_sms));
            error.showError();
        }


    }

    /**
     * Addresses a fixed recipient, takes the subject and body from resources and wraps the intent
     * in a chooser so the user picks the mail app.
     */
    public void shareWithMail(String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "contact@app.example", null));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_text_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.share_chooser)));

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every option sends the same share_text string.
        String text = context.getResources().getString(R.string.share_text);

        // Rows 0 to 4 follow the share_options order; any other index does nothing.
        switch (which) {
            case 0:
                shareWithFacebook(text);
                break;
            case 1:
                shareWithTwitter(text);
                break;
            case 2:
                shareWithWhatsApp(text);
                break;
            case 3:
                ShareWithSMS(text);
                break;
            case 4:
                shareWithMail(text);
                break;
            default:

                break;
        }
    }

    /**
     * As an inner class, each adapter belongs to a ShareManager instance; it puts each option
     * string into the share_textView of the given layout.
     */
    class ShareArrayAdapter extends ArrayAdapter<String> {
        Context context;
        int layout;

        public ShareArrayAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            this.context = context;
            layout = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and only a missing row is inflated; attachToRoot false
            // leaves adding the row to the list itself.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(layout, parent, false);
            }

            TextView tvText = (TextView) convertView.findViewById(R.id.share_textView);
            tvText.setText(getItem(position));
            return convertView;
        }
    }
}
