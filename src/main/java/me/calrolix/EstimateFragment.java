/*
 * Displays one estimate: its cost, an email action and the estimate PDF in a WebView. Below
 * Honeycomb the PDF URL is handed to an online document viewer page. Otherwise the PDF bytes are
 * fetched, written on a background thread to estimate.pdf in the app's files directory, and a
 * bundled HTML viewer is loaded. When that page finishes, its loadPDF is called with the file path
 * and the page arrows are wired. mPdfFile links the save, the page load and onPause, which deletes
 * the file.
 */
package me.calrolix;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixCallback;
import me.calrolix.dialogs.EmailEstimateDialog;
import me.calrolix.dialogs.ErrorDialog;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.Estimate;
import me.calrolix.mobile.sdk.model.CalrolixException;

import timber.log.Timber;

/**
 * This Fragment is used to display the Estimate PDF within a WebView
 */
public class EstimateFragment extends Fragment {

	public static final String TAG = EstimateFragment.class.getSimpleName();
	/**
	 * Prefixing the canonical class name keeps the argument key from clashing with other bundle
	 * keys.
	 */
	private static final String ARG_ESTIMATE = EstimateFragment.class.getCanonicalName() + ".ESTIMATE";

	private Estimate mEstimate;
	private WebView mWebView;
	private File mPdfFile;
	private ImageView mPagePrevious;
	private ImageView mPageNext;
	private View mPdfLoading;

	/**
	 * Creates a new EstimateFragment with the estimate of the specified claim.
	 *
	 * @param aClaim The claim whose estimate is shown in the fragment
	 * @return An instance of {@link EstimateFragment}
	 */
	public static EstimateFragment newInstance(Claim aClaim) {
		EstimateFragment frag = new EstimateFragment();
		Bundle args = new Bundle();
		// Only the estimate is stored, not the whole claim; onCreate reads it back.
		args.putParcelable(ARG_ESTIMATE, aClaim.estimate);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Sets this fragment in a fragment manager frame, will replace whatever is
	 * currently shown.
	 *
	 * @param aMgr The fragment manager to handle this estimate
	 */
	public void show(FragmentManager aMgr) {
		if (aMgr != null) {
			// A null manager is ignored. commitAllowingStateLoss lets the replace go through even
			// after the activity has saved its state, at the risk of it being lost on restore.
			aMgr.beginTransaction().replace(R.id.estimate_fragment_frame, this,
					TAG).commitAllowingStateLoss();
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEstimate = getArguments().getParcelable(ARG_ESTIMATE);
		CalrolixApp.trackEvent("view_estimate_screen_viewed");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_estimate, container, false);
		mWebView = (WebView) view.findViewById(R.id.estimate_pdf_view);
		mPagePrevious = (ImageView) view.findViewById(R.id.estimate_page_previous);
		mPageNext = (ImageView) view.findViewById(R.id.estimate_page_next);
		mPdfLoading = view.findViewById(R.id.estimate_loading_spinner);
		TextView total = (TextView) view.findViewById(R.id.estimate_total_dollars);
		// Renders the estimate's cost through the estimate_total_format string.
		total.setText(getString(R.string.estimate_total_format, mEstimate.cost));
		view.findViewById(R.id.estimate_email).setOnClickListener(mEmailEstimate);
		// Each new view starts a fresh load, so the PDF is fetched again whenever the view is
		// recreated.
		loadPdf();
		return view;
	}

	private void loadPdf() {
		// Without an estimate or PDF URL, nothing is loaded into the WebView.
		if (mEstimate != null && mEstimate.pdfUrl != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				// The external viewer page does its own paging, so the spinner and local page
				// arrows are hidden.
				mPdfLoading.setVisibility(View.GONE);
				mPagePrevious.setVisibility(View.GONE);
				mPageNext.setVisibility(View.GONE);
				mWebView.getSettings().setJavaScriptEnabled(true);
				// Uri.encode escapes the PDF URL so its own query characters do not break the
				// outer query string.
				mWebView.loadUrl("https://docs.google.com/viewer?embedded=true&url="
						+ Uri.encode(mEstimate.pdfUrl));
			}
			else {
				// The bytes arrive asynchronously in mPdfCallback.
				CalrolixApp.api().fetchEstimate(CalrolixApp.getAccountManager().getUser(),
						mEstimate, mPdfCallback);
			}
		}
	}

	private CalrolixCallback<byte[]> mPdfCallback = new CalrolixCallback<byte[]>() {
		// Hands the bytes from onSuccess to mSavePdf, which runs on a new thread.
		byte[] mBytes;
		private Runnable mSavePdf = new Runnable() {
			@Override
			public void run() {
				try {
					// File writing happens off the calling thread. A null result from
					// writeToStorage becomes an exception and is reported like any other failure.
					mPdfFile = writeToStorage(mBytes);
					if (mPdfFile == null) {
						throw new Exception("Could not save PDF!");
					}
					// WebView calls must run on its UI thread, so the page load is posted back to
					// it.
					mWebView.post(mLoadPdf);
				} catch (Exception e) {
					onCalrolixException(new CalrolixException(e));
				}
			}
		};

		@Override protected FragmentManager getFragmentManager() { return EstimateFragment.this.getFragmentManager(); }

		@Override
		protected void onCalrolixException(CalrolixException aException) {
			if (!isErrorDialogShown()) {
				ErrorDialog.newInstance(aException).show(getFragmentManager());
			}
		}

		// Retry restarts the whole load, including a new fetch.
		@Override protected void onRetry() { loadPdf(); }

		@Override
		public void onSuccess(byte[] bytes) {
			mBytes = bytes;
			new Thread(mSavePdf).start();
		}
	};

	/**
	 * Returns null for null or empty data. Always writes estimate.pdf in the files dir, replacing
	 * any earlier copy. If writing fails the error is logged and null is returned.
	 */
	private File writeToStorage(byte[] aData) {
		File file = null;
		if (aData != null && aData.length > 0) {
			try {
				File filesDir = getActivity().getFilesDir();
				file = new File(filesDir, "estimate.pdf");
				if (!file.exists()) {
					// For a missing file, mkdirs creates the path including a directory named
					// estimate.pdf. delete then removes only that last directory, leaving any
					// parent directories for the stream to write into.
					file.mkdirs();
					file.delete();
				}
				OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
				try {
					out.write(aData);
					out.flush();
				} finally {
					out.close();
				}
				Timber.d("Wrote: %s", file);
			} catch (Exception e) {
				Timber.w("ERROR '%s' writing to '%s'!", e.getMessage(), file);
				file = null;
			}

		}
		return file;
	}

	private Runnable mLoadPdf = new Runnable() {
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void run() {
			// Each claim fetch of the screen shows a new fragment, so this one may be detached by
			// the time its PDF is saved.
			if (getActivity() == null) {
				return;
			}
			WebSettings settings = mWebView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setBuiltInZoomControls(true);
			settings.setAllowFileAccess(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				settings.setAllowFileAccessFromFileURLs(true);
				settings.setAllowUniversalAccessFromFileURLs(false);
			}
			String filesDir = getActivity().getFilesDir().getPath();
			settings.setDomStorageEnabled(true);
			settings.setDatabaseEnabled(true);
			settings.setDatabasePath(filesDir + "/db/");
			settings.setAppCachePath(filesDir + "/cache/");
			// The app cache is capped at 8 * 1024 * 1024 = 8388608 bytes. The cast makes the
			// product a long, as the setter expects.
			settings.setAppCacheMaxSize((long) 8 * 1024 * 1024);
			settings.setAppCacheEnabled(true);
			mWebView.setWebChromeClient(mChromeClient);
			mWebView.setWebViewClient(mWebClient);
			// Loading the bundled viewer page triggers mWebClient.onPageFinished, which passes the
			// saved PDF to it.
			mWebView.loadUrl("file:///android_asset/pdfviewer/index.html");
		}
	};

	private WebChromeClient mChromeClient = new WebChromeClient() {
		@Override
		public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
			Timber.d("JS: %s", consoleMessage.message());
			// Returning true marks console messages as handled after they are logged.
			return true;
		}
	};

	private WebViewClient mWebClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Timber.i("Finished loading: %s", url);
			Timber.i("PDF: %s", mPdfFile.getAbsoluteFile());
			mWebView.loadUrl("javascript:loadPDF('file://"
					+ mPdfFile.getAbsolutePath() + "')");
			mPdfLoading.setVisibility(View.GONE);
			// The page arrows get click listeners only here, after the viewer page has loaded.
			// They call the page's onNextPage and onPrevPage.
			mPageNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mWebView.loadUrl("javascript:onNextPage()");
				}
			});
			mPagePrevious.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mWebView.loadUrl("javascript:onPrevPage()");
				}
			});
		}
	};

	private View.OnClickListener mEmailEstimate = new View.OnClickListener() {
		Runnable mSentRunnable = new Runnable() {
			@Override
			public void run() {
				// The email may finish after the fragment is detached, so the toast is shown only
				// while an activity is still attached.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.email_sent, Toast.LENGTH_LONG).show();
				}
			}
		};

		@Override
		public void onClick(View v) {
			EmailEstimateDialog.newInstance(mEstimate).setPositiveAction(mSentRunnable)
					.show(getFragmentManager());
			CalrolixApp.trackEvent("email_estimate_button_clicked");
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		if (mWebView != null) {
			// Clearing with true also removes the WebView's cached files on disk.
			mWebView.clearCache(true);
		}
		if (mPdfFile != null) {
			try {
				// The saved PDF lasts only until the fragment pauses. A deletion error is logged
				// and does not stop the pause.
				mPdfFile.delete();
				Timber.d("PDF deleted.");
			}
			catch (Exception e) {
				Timber.w(e, "Failed to delete PDF!");
			}
		}
	}

}
