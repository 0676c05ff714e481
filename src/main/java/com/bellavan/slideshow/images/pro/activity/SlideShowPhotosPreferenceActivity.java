/*
 * Settings screen for the slideshow wallpaper, shown as a preference fragment over the same
 * preferences file the wallpaper engine listens to. Choosing photos opens FolderListActivity, and
 * its result URI is written to bgImagePref, which the engine then loads. The help and upgrade
 * entries open a help screen or a web URL. An interstitial ad is loaded on creation and shown once
 * it is ready.
 */
package com.bellavan.slideshow.images.pro.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bellavan.slideshow.images.pro.R;
import com.bellavan.slideshow.images.utils.Constants;

public class SlideShowPhotosPreferenceActivity extends PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private static final String TAG = "PreferenceActivity";
	InterstitialAd interstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "-----");
		// Must come before addPreferencesFromResource so the inflated preferences read and write
		// this file rather than the default one.
		getPreferenceManager().setSharedPreferencesName("com.bellavan" +
				".slideshow.images.SlideShowPhotos");
		addPreferencesFromResource(R.xml.slideshow_photo_settings);
		interstitialAd = new InterstitialAd(getActivity());
		interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		// Shows the ad as soon as it finishes loading.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		findPreference("bgImagePref").setOnPreferenceClickListener(this);
		findPreference("upgradeApp").setOnPreferenceClickListener(this);
		findPreference("helpContent").setOnPreferenceClickListener(this);
	}

	public void displayInterstitial() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		Intent i;
		int requestCode = 0;
		if (pref.getKey().equals("bgImagePref")) {
			i = new Intent(getActivity(), FolderListActivity.class);
			// Only a result with this request code is handled in onActivityResult.
			requestCode = Constants.CHOOSE_IMAGE_REQUEST;
		} else if (pref.getKey().equals("helpContent")) {
			i = new Intent(getActivity(), SlideShowPhotosHelpContent.class);
			requestCode = 1;
		} else if (pref.getKey().equals("upgradeApp")) {
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.proVersionURL)));
		} else {
			return false;
		}
		// If no activity handles the intent, the exception is caught and the click still counts as
		// handled.
		try {
			startActivityForResult(i, requestCode);
		} catch (ActivityNotFoundException e) {
		}
		return true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String
			key) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == Constants.CHOOSE_IMAGE_REQUEST
				&& data != null) {
			// commit writes synchronously, and the engine's listener then receives key bgImagePref
			// and reloads the list from its first entry.
			findPreference("bgImagePref").getEditor().putString("bgImagePref", data
					.getDataString())
					.commit();
		}
	}
}
