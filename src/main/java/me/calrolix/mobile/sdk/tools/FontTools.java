package me.calrolix.mobile.sdk.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.calrolix.mobile.R;

import timber.log.Timber;

/**
 * Applies the font named by the ss_fontFamily and ss_fontStyle attributes to a TextView, or the
 * default Muli fonts when no family is given.
 */
public class FontTools {
    private static final String DEFAULT_FONT = "Muli-Regular.ttf";
    private static final String DEFAULT_FONT_BOLD = "Muli-ExtraBold.ttf";

    /**
     * Typefaces by asset name; null for an asset that could not be loaded.
     */
    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    /**
     * @param aAttrs    the view's attributes, may be null
     * @param aDefStyle the default style attribute the view was created with
     */
    public static void applyFont(TextView aView, AttributeSet aAttrs, int aDefStyle) {
        String family = null;
        Typeface current = aView.getTypeface();
        // ss_fontStyle takes the Typeface style values: 0 normal, 1 bold, 2 italic, 3 bold italic.
        int style = current != null ? current.getStyle() : Typeface.NORMAL;
        if (aAttrs != null) {
            TypedArray a = aView.getContext().obtainStyledAttributes(aAttrs, R.styleable.ss_Fonts, aDefStyle, 0);
            family = a.getString(R.styleable.ss_Fonts_ss_fontFamily);
            style = a.getInt(R.styleable.ss_Fonts_ss_fontStyle, style);
            a.recycle();
        }

        if (family == null) {
            // The bold default font is already bold, so only italic is left to the platform.
            family = (style & Typeface.BOLD) != 0 ? DEFAULT_FONT_BOLD : DEFAULT_FONT;
            style &= Typeface.ITALIC;
        }

        Typeface typeface = getTypeface(aView.getContext(), family);
        // Without the asset the view keeps the platform font.
        if (typeface != null) {
            aView.setTypeface(typeface, style);
        }
    }

    private static Typeface getTypeface(Context aContext, String aAsset) {
        if (!sTypefaces.containsKey(aAsset)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(aContext.getAssets(), aAsset);
            } catch (RuntimeException e) {
                Timber.w(e, "Could not load font %s", aAsset);
            }
            sTypefaces.put(aAsset, typeface);
        }
        return sTypefaces.get(aAsset);
    }
}
