/*
 * Sets HTML text in a TextView so that the first lines are indented by the image's width, letting
 * them sit beside an image placed to the left. The number of indented lines is the image height
 * divided by the text's line height, rounded up.
 */
package com.veldavo.povarenok.util;

import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

/**
 * Flows a text beside an image: the lines that stand next to the image get a left margin as wide
 * as the image.
 */
public class FlowTextHelper {

    public static void tryFlowText(String html, View image, TextView text, Display display) {
        Spanned spanned = Html.fromHtml(html);
        // At least 1, so the division below can't divide by zero.
        int lineHeight = Math.max(1, text.getLineHeight());
        // Rounded up so that the last line beside the image is indented too: a 100 px image and 30
        // px lines give ceil(3.33) = 4 lines. An image not yet laid out has height 0, which gives
        // 0 lines and no indent.
        int lines = (int) Math.ceil(image.getHeight() / (float) lineHeight);
        SpannableString flowed = new SpannableString(spanned);
        // The indent is the image width plus its right padding plus an 8 px gap.
        flowed.setSpan(new ImageMarginSpan(lines, image.getWidth() + image.getPaddingRight() + 8), 0, flowed.length(), 0);
        text.setText(flowed);
    }

    private static class ImageMarginSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
        private final int lines;
        private final int margin;

        ImageMarginSpan(int lines, int margin) {
            this.lines = lines;
            this.margin = margin;
        }

        @Override
        public int getLeadingMarginLineCount() {
            return lines;
        }

        @Override
        public int getLeadingMargin(boolean first) {
            // The platform passes first as true for the lines within getLeadingMarginLineCount, so
            // only those lines move right.
            return first ? margin : 0;
        }

        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                      CharSequence text, int start, int end, boolean first, Layout layout) {
        }
    }
}
