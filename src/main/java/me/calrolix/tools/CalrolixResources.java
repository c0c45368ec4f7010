package me.calrolix.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UnknownFormatConversionException;

import me.calrolix.R;
import me.calrolix.mobile.sdk.model.DynamicString;
import me.calrolix.mobile.sdk.model.Provider;

import timber.log.Timber;

public class CalrolixResources extends Resources {
  private static final boolean SHOW_KEYS = false;

  /**
   * Keyed by resource entry name, because getText looks overrides up by entry name; a provider
   * code must equal that name to replace the packaged text.
   */
  private static final Map<String, String> sStringMap = new HashMap<>();
  /**
   * Ids whose text getText uppercases whenever it is read back.
   */
  private static final Set<Integer> sAllCapIds = new HashSet<>();

  public CalrolixResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
    super(assets, metrics, config);
  }

  /**
   * Adds or overwrites entries. A repeated code keeps the last string, and codes this provider
   * lacks keep any value from an earlier call.
   */
  public static void setup(Provider aProvider) {
    for (DynamicString string : aProvider.clientApplicationString) {
      sStringMap.put(string.code, string.string);
    }
  }

  /**
   * Only the exact names TextView, Button and EditText match; any other name returns null. Button
   * goes through setText because it is a TextView.
   */
  public static View createView(Context aContext, String aName, AttributeSet aAttrs) {
    View view = null;
    switch (aName) {
      case "TextView":
        view = new TextView(aContext, aAttrs);
        setText((TextView) view, aAttrs);
        break;
      case "Button":
        view = new Button(aContext, aAttrs);
        setText((TextView) view, aAttrs);
        break;
      case "EditText":
        view = new EditText(aContext, aAttrs);
        setHint((TextView) view, aAttrs);
        break;
    }
    return view;
  }

  private static void setText(TextView aTextView, AttributeSet aAttr) {
    Context ctx = aTextView.getContext();
    int textId = getResId(aAttr, "text");
    // getResId gives -1 when the attribute is absent and 0 when it is a literal, so only a
    // reference replaces the text the widget already set.
    if (textId > 0) {
      CharSequence text = ctx.getString(textId);
      // Runs the string through Html so markup in the resource is rendered.
      text = toHtmlString(text.toString());
      // textAllCaps is only applied by the framework from ICS on
      if (!isIceCream() && isAllCaps(aAttr)) {
        // Recording the id makes getText uppercase this string on later lookups as well.
        sAllCapIds.add(textId);
        text = text.toString().toUpperCase();
      }
      aTextView.setText(text);
    }
  }

  private static void setHint(TextView aTextView, AttributeSet aAttr) {
    Context ctx = aTextView.getContext();
    int hintId = getResId(aAttr, "hint");
    if (hintId > 0) {
      String hint = ctx.getString(hintId);
      // Unlike setText, this applies on every API level.
      if (isAllCaps(aAttr)) {
        sAllCapIds.add(hintId);
        hint = hint.toUpperCase();
      }
      aTextView.setHint(hint);
    }
  }

  /**
   * Returns the resource id referenced by the named attribute, 0 if the attribute
   * is not a reference, or -1 if the attribute is absent.
   */
  private static int getResId(AttributeSet aAttr, String aName) {
    // Stays -1 when no attribute has the name; the first matching attribute decides the result.
    int resId = -1;
    for (int i = 0, attrCount = aAttr.getAttributeCount(); i < attrCount; ++i) {
      String n = aAttr.getAttributeName(i);
      if (aName.equals(n)) {
        String value = aAttr.getAttributeValue(i);
        // Compiled layouts report a reference as '@' followed by the decimal id, so "@123" parses
        // to 123.
        if (value.startsWith("@")) {
          resId = Integer.parseInt(value.substring(1));
        } else {
          resId = 0;
          Timber.w("attr[%s] is not a reference (%s)", aName, value);
        }
        break;
      }
    }
    return resId;
  }

  private static CharSequence toHtmlString(String aString) {
    // Html.fromHtml collapses plain newlines like other whitespace, so they become <br> tags
    // first.
    return Html.fromHtml(aString.replace("\n", "<br>"));
  }

  private static boolean isAllCaps(AttributeSet aAttr) {
    return getBooleanAttr(aAttr, "textAllCaps");
  }

  private static boolean isIceCream() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
  }

  private static boolean getBooleanAttr(AttributeSet aAttr, String aName) {
    // An absent attribute, or a value that cannot be read as a boolean, yields false.
    boolean bool = false;
    for (int i = 0, attrCount = aAttr.getAttributeCount(); i < attrCount; ++i) {
      String n = aAttr.getAttributeName(i);
      if (aName.equals(n)) {
        bool = aAttr.getAttributeBooleanValue(i, false);
        break;
      }
    }
    return bool;
  }

  /**
   * Logs the tag name, its id name, and then each attribute's name and value.
   */
  private static void spitAttributes(Context aContext, String aName, AttributeSet aAttr) {
    int count = aAttr.getAttributeCount();
    String id = getIdString(aContext.getResources(), aAttr);
    Timber.d("%s '%s' has %d attribute(s):", aName, id, count);
    for (int i = 0; i < count; ++i) {
      String name = aAttr.getAttributeName(i);
      String value = aAttr.getAttributeValue(i);
      Timber.v("attr: %s = %s", name, value);
    }
  }

  private static String getIdString(Resources aRes, AttributeSet aAttr) {
    Integer id = getResId(aAttr, "id");
    // An absent id (-1) or a literal one (0) gives null instead of a name lookup.
    return (id > 0) ? aRes.getResourceName(id) : null;
  }

  @Override
  public String getString(int id, Object... formatArgs) throws NotFoundException {
    String string;
    try {
      string = super.getString(id, formatArgs);
    } catch (UnknownFormatConversionException ufce) {
      Timber.w("Formatting ERROR: %s", getResourceName(id));
      string = super.getString(id);
    }
    return string;
  }

  @Override
  public CharSequence getText(int id) throws NotFoundException {
    // The entry name, not the numeric id, links a resource to a provider override from setup.
    String name = getResourceEntryName(id);
    String custom = sStringMap.get(name);
    CharSequence text;
    String type = "DEFAULT";
    if (custom == null) {
      text = super.getText(id);
    } else {
      type = "CUSTOM";
      text = custom;
    }
    // Any id recorded by setText or setHint is uppercased, custom text included; toString drops
    // any spans the original text carried.
    if (sAllCapIds.contains(id)) {
      type = "UPPER";
      text = text.toString().toUpperCase();
    }
    text = superscriptCopyrightSymbol(text);
    Timber.v("%s: %s = %s", type, name, text);
    return text;
  }

  private static CharSequence superscriptCopyrightSymbol(CharSequence aCharSeq) {
    CharSequence text;
    String string = aCharSeq.toString();
    if (string.contains("\u00A9")) {
      int indexOf = string.indexOf("\u00A9");
      // Built from the CharSequence rather than the string, so spans already present, such as
      // those from Html, are kept.
      SpannableString spannableString = new SpannableString(aCharSeq);
      spannableString.setSpan(new SuperscriptSpan(), indexOf, indexOf + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannableString.setSpan(new RelativeSizeSpan(0.75f), indexOf, indexOf + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      text = spannableString;
    } else {
      text = aCharSeq;
    }
    return text;
  }

  public static CharSequence formatWithProvider(Context aContext, int aStringResId) {
    String provider = aContext.getString(R.string.provider_name);
    String formatted = aContext.getString(aStringResId, provider);
    CharSequence html = Html.fromHtml(formatted);
    html = CalrolixResources.superscriptCopyrightSymbol(html);
    return html;
  }
}
