package me.calrolix.mobile.sdk.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import me.calrolix.mobile.sdk.tools.FontTools;

/**
 * <p>
 *     A button that loads in our default font or one from a stylesheet.
 * </p>
 *
 * @see me.calrolix.mobile.sdk.tools.FontTools
 */
public class SSButton extends Button {
    public SSButton(Context context) {
        this(context, null);
    }

    /**
     * Defaults to the platform button style so buttons inflated from XML keep the standard button
     * look.
     */
    public SSButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public SSButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Skipped in the layout editor preview, so the custom font is only applied at runtime.
        if (!isInEditMode()) {
            FontTools.applyFont(this, attrs, defStyle);
        }
    }
}
