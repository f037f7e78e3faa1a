// Stand-in for the Facebook SDK 3.x class com.facebook.widget.WebDialog (sign-in service):
// plain replacement that shows a feed post's fields in an ordinary dialog and posts nothing.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.Session;

/**
 * A dialog showing the feed post built by FeedDialogBuilder: its name, caption, description and
 * link, one line each, the ones the parameters leave out skipped.
 */
public class WebDialog extends Dialog {
    private static final String[] FEED_FIELDS = { "name", "caption", "description", "link" };

    private WebDialog(Context context, Bundle parameters) {
        super(context);
        setTitle("Facebook");

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        for (String field : FEED_FIELDS) {
            String value = parameters.getString(field);
            if (value == null) {
                continue;
            }
            TextView text = new TextView(context);
            text.setText(value);
            text.setTag(field);
            if (field.equals("name")) {
                text.setTypeface(Typeface.DEFAULT_BOLD);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            content.addView(text, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        setContentView(scroll);
    }

    /**
     * Builds the feed dialog for the given post parameters; the session would post it, which the
     * stand-in does not do.
     */
    public static class FeedDialogBuilder {
        private final Context context;
        private final Bundle parameters;

        /**
         * The session is neither checked nor used here, while the SDK's builder posts with its
         * access token.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        }

        public WebDialog build() {
            return new WebDialog(context, parameters);
        }
    }
}
