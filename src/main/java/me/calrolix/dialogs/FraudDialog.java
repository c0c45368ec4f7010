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

/**
 * CalrolixDialog to show the fraud warning rules.
 */
public class FraudDialog extends CalrolixDialog
{
    /**
     * Creates a new {@link CalrolixDialog} based on this {@link FraudDialog} to the user.
     *
     * @return a new {@link FraudDialog}
     */
    public static CalrolixDialog newInstance()
    {
        // The chained setters return the base type, so this factory is declared to return
        // CalrolixDialog rather than FraudDialog.
        return new FraudDialog()
                .setContentView(R.layout.fragment_terms)
                .setBaseView(R.layout.dialog_borderless);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View terms = super.onCreateView(inflater, container, savedInstanceState);
        WebView wv = (WebView) terms.findViewById(R.id.fragment_terms_webview);
        // Without a WebViewClient, WebView hands navigation to an external browser; this keeps the
        // page and its links inside the dialog.
        wv.setWebViewClient(new WebViewClient());
        String language = getString(R.string.language);
        String provider = getString(R.string.provider_id);
        // The first placeholder takes the language string and the second the provider id;
        // Locale.US keeps the formatting the same whatever the device locale is.
        String url = String.format(Locale.US, FRAUD_URL, language, provider);
        wv.loadUrl(url);
        Timber.d("URL: %s", url);
        return terms;
    }

    private static String FRAUD_URL = "https://cdn.example%s/%s/fraud/fraud.html";
}
