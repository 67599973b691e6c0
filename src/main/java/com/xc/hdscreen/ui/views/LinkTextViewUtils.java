package com.xc.hdscreen.ui.views;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.util.Map;

/**
 * Builds a sentence from pieces, some of them clickable links.
 */
public class LinkTextViewUtils {

    /**
     * Joins the pieces into the text of the view; piece i is a link to spans.get(i) when the map
     * holds that index.
     */
    public static void linkText(TextView textView, String[] pieces, Map<Integer, ClickableSpan> spans) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < pieces.length; i++) {
            int start = builder.length();
            builder.append(pieces[i]);
            ClickableSpan span = spans.get(i);
            if (span != null) {
                builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // No highlight box behind a tapped link.
        textView.setHighlightColor(Color.TRANSPARENT);
    }
}
