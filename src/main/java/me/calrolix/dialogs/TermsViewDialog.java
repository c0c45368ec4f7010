/*
 * Shows a borderless dialog whose WebView loads a terms page from the API. newInstance sets the
 * layouts, and onCreateView builds the address from three string resources before loading it.
 */
package me.calrolix.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import me.calrolix.R;

import timber.log.Timber;

public class TermsViewDialog extends CalrolixDialog {
    /**
     * The placeholders are filled in order with base URL, language and provider id. For example,
     * base "B", language "en" and provider "P" give "Ben/api/terms/P", so the base value must end
     * with its own separator.
     */
    private static String TERMS_URL = "%s%s/api/terms/%s";

    public static CalrolixDialog newInstance() {
        return new TermsViewDialog()
            .setContentView(R.layout.fragment_terms)
            .setBaseView(R.layout.dialog_borderless);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView is looked up in the view returned by the base class, so the content layout
        // set in newInstance must contain fragment_terms_webview.
        View terms = super.onCreateView(inflater, container, savedInstanceState);

        WebView wv = (WebView) terms.findViewById(R.id.fragment_terms_webview);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to
        // an external browser.
        wv.setWebViewClient(new WebViewClient());

        String base = getString(R.string.api_base_url);
        String lang = getString(R.string.language);
        String provider = getString(R.string.provider_id);
        String url = String.format(Locale.US, TERMS_URL, base, lang, provider);
        Timber.d("URL: %s", url);

        wv.loadUrl(url);

        return terms;
    }
}
