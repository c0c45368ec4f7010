package me.calrolix.tools;

import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import me.calrolix.app.CalrolixApp;
import me.calrolix.mobile.sdk.model.ABTest;
import me.calrolix.mobile.sdk.model.CalrolixException;
import me.calrolix.mobile.sdk.model.User;
import me.calrolix.mobile.sdk.networking.CalrolixAPI;

import timber.log.Timber;

/**
 * Keeps the list of A/B tests in a lazily created singleton, backed by a JSON copy in shared
 * preferences. The constructor and refreshABTests read that cache, and only when it is absent or
 * empty does refresh ask the API. A non-empty API result then replaces both the in-memory list and
 * the cached JSON, and lookups by name work on whatever list is held.
 */
public class ABTestHelper {
	private static final String AB_TESTS_PREF_KEY = "AB_TESTS";

	public static final String NPS_AB_TEST_NAME = "NPS_RATINGS";

	private static ABTestHelper sharedInstance;

	private ArrayList<ABTest> mABTests;

	public synchronized static ABTestHelper getInstance() {
		if (sharedInstance == null) {
			sharedInstance = new ABTestHelper();
		}

		return sharedInstance;
	}

	private ABTestHelper() {
		mABTests = loadSavedTests();
	}

	public ArrayList<ABTest> getABTests() {
		return mABTests;
	}

	public void refreshABTests() {
		mABTests = loadSavedTests();
		// The API fetch is asynchronous, so mABTests stays null or empty until onSuccess saves a
		// non-empty result.
		if (mABTests == null || mABTests.size() == 0) {
			CalrolixApp.api().getABTests(new CalrolixAPI.Callback<ArrayList<ABTest>>() {
				@Override
				public void onSuccess(ArrayList<ABTest> testList) {
					saveABTests(testList);
				}

				@Override
				public void onError(CalrolixException error) {
					Timber.e(error.getMessage());
				}
			});
		}
	}

	private void saveABTests(ArrayList<ABTest> tests) {
		if (tests != null && tests.size() != 0) {
			mABTests = tests;
			SharedPreferences prefs = CalrolixApp.getPrefs(AB_TESTS_PREF_KEY);
			String json = CalrolixAPI.GSON.toJson(tests);
			prefs.edit().putString(AB_TESTS_PREF_KEY, json).commit();
		}
	}

	private ArrayList<ABTest> loadSavedTests() {
		ArrayList<ABTest> tests = null;
		try {
			SharedPreferences prefs = CalrolixApp.getPrefs(AB_TESTS_PREF_KEY);
			String json = prefs.getString(AB_TESTS_PREF_KEY, null);
			// With no stored string Gson returns null, and any parse failure is swallowed, so
			// callers get null rather than an exception.
			tests = CalrolixAPI.GSON.fromJson(json, new TypeToken<ArrayList<ABTest>>() {}.getType());
		} catch (Exception e) {
		}

		return tests;
	}

	public ABTest getTestWithName(String testName) {
		if (mABTests != null && testName != null) {
			for (ABTest test : mABTests) {
				if (test.name != null && test.name.equals(testName)) {
					return test;
				}
			}
		}
		return null;
	}

    public void postUserLogForTest(ABTest test) {
        if (test != null) {
            // For example, a test named NPS_RATINGS in a variation named B yields the id
            // "NPS_RATINGS : B".
            String id = test.name + " : " + test.variation.name;
            CalrolixApp.trackEvent("ABTestVariation", id);
        }
    }

	public void completeTest(ABTest test, Long modelId, Long claimId, User user) {
		if (test != null && user != null) {
			CalrolixApp.api().completeABTest(user, test, claimId, modelId, null);
		}
	}
}
