package me.calrolix.mobile.sdk.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import me.calrolix.mobile.sdk.tools.FontTools;

/**
 * <p>
 *     A TextView that loads in our default font or one from a stylesheet.
 * </p>
 *
 * @see me.calrolix.mobile.sdk.tools.FontTools
 */
public class SSTextView extends TextView {
    public SSTextView(Context context) {
        this(context, null);
    }

    public SSTextView(Context context, AttributeSet attrs) {
        // Falls back to the platform textViewStyle. The one-argument path passes null attrs on to
        // FontTools.applyFont.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SSTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Skipped in the layout editor preview.
        if (!isInEditMode()) {
            FontTools.applyFont(this, attrs, defStyle);
        }
    }
}
