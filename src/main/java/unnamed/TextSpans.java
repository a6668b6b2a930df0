/*
 * Factory for two text spans used in styled strings. One is a foreground color span that also
 * forces a bold typeface. The other is a clickable span, drawn in the app's primary color without
 * an underline, that forwards taps to a ClickListener callback.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.priralor.android.R;

/**
 * Helpful class for custom text formatting
 *
 */
public class TextSpans {

    public static ClickableLinkSpan createLinkSpan(Context context, ClickListener listener) {
        return new ClickableLinkSpan(context, listener);
    }

    public static BoldColorSpan createBoldSpan(int color) {
        return new BoldColorSpan(color);
    }

    static class BoldColorSpan extends ForegroundColorSpan {

        public BoldColorSpan(int color) {
            super(color);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            super.updateDrawState(tp);
            // Bold is applied after the parent sets the color, so the span both colors and
            // emboldens its text.
            tp.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    static class ClickableLinkSpan extends ClickableSpan {

        private Context context;

        private ClickListener listener;

        public ClickableLinkSpan(Context context, ClickListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            // A null listener makes taps do nothing instead of throwing.
            if (listener != null)
                listener.onClick();
        }

        /**
         * Get your link text be assigned with color from this method.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // Setting both the paint color and linkColor keeps the text in the primary color
            // rather than the theme's default link color.
            ds.setColor(ContextCompat.getColor(context, R.color.priralor_colorPrimary));
            ds.linkColor = ContextCompat.getColor(context, R.color.priralor_colorPrimary);
            ds.setUnderlineText(false);
        }
    }

    public static interface ClickListener {
        void onClick();
    }
}
