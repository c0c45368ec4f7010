/*
 * An EditText that applies the SDK font when it is constructed, except in the layout editor, and
 * gives up focus when the back key is pressed.
 */
package me.calrolix.mobile.sdk.font;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import me.calrolix.mobile.sdk.tools.FontTools;

/**
 * <p>
 *     An EditText that loads in our default font or one from a stylesheet.
 * </p>
 *
 * @see me.calrolix.mobile.sdk.tools.FontTools
 */
public class SSEditText extends EditText {

    public SSEditText(Context context) {
        this(context, null);
    }

    public SSEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SSEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            FontTools.applyFont(this, attrs, defStyle);
        }
    }

    /**
     * The back key reaches this method before the input method sees it. Focus is cleared first,
     * and the event is still passed to super so normal back handling continues.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
