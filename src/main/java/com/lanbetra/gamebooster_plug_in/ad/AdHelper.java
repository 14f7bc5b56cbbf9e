/*
 * Keeps one banner ad view and moves it into whichever activity is current. The first getInstance
 * call builds the AdView and starts loading it; later calls only replace the weakly held activity
 * and the ad unit id in static fields. pull() hides the old container, finds and shows the
 * container in the current activity, detaches the ad from its old parent, and re-adds it once a
 * load has succeeded. The load listener sets isShow and attaches the ad on success. After
 * destory() the next pull() builds a fresh AdView.
 */
package com.lanbetra.gamebooster_plug_in.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lanbetra.gamebooster_plug_in.R;

import java.lang.ref.WeakReference;

public class AdHelper implements View.OnClickListener {
	private final static String TAG = AdHelper.class.getSimpleName();
	/**
	 * Ad unit id used by the one-argument getInstance.
	 */
	public static String adID = "ca-app-pub-0000000000000000/0000000000";
	private  AdView adView = null; 
	
	private AdHelper(Activity activity, String admobAdId) {
		setActivity(activity);
		setAdmobAdId(admobAdId);
		initAdView();
	}

	private static AdHelper instance = null;
	public static AdHelper getInstance(Activity activity) {

		return getInstance(activity, adID);
	}

	/**
	 * On later calls the new id is stored, but the existing AdView keeps the unit id it was built
	 * with, because initAdView only builds while adView is null.
	 */
	public static AdHelper getInstance(Activity activity, String admobAdId) {
		if (null == instance) {
			instance = new AdHelper(activity, admobAdId);
			return instance;
		} else {
			setActivity(activity);
			setAdmobAdId(admobAdId);
			return instance;
		}
	}

	/**
	 * Held weakly so the singleton does not keep a finished activity alive; getActivity() returns
	 * null once the activity is collected.
	 */
	private static WeakReference<Activity> activity_wr;

	private static void setActivity(Activity activity_in) {
		activity_wr = new WeakReference<Activity>(activity_in);
	}

	private static Activity getActivity() {
		return activity_wr.get();
	}

	private static String admobAdId = null;

	private static void setAdmobAdId(String admobAdId_in) {
		admobAdId = admobAdId_in;
	}

	private static String getAdmobAdId() {
		return admobAdId;
	}

	private class Ads {
		FrameLayout adLayout = null;
		AdView adView = null;
	}

	/**
	 * Builds the view against the current activity and requests a load only when no AdView exists,
	 * so repeated calls do not start extra loads.
	 */
	private void initAdView() {
		if(adView==null){
			adView = new AdView(getActivity());
			adView.setAdUnitId(getAdmobAdId());
			adView.setAdSize(AdSize.SMART_BANNER);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setAdListener(new AdListener(){
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					// A failed load stops pull() from re-adding the ad to later containers.
					isShow=false;
					Log.i("onAdFailedToLoad===", "onAdFailedToLoad==");
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Log.i("onAdLoaded===", "onAdLoaded==");
					// Attaches into adLayout, which must already have been found by
					// pushCurrentLayout, so pull() should follow getInstance.
					pushCurrentAd();
					isShow=true;
				}
				
			});
		}
	}

	private AdHelper push() {
			pushCurrentLayout();
		return this;
	}
	private FrameLayout adLayout=null;
	/**
	 * The current activity's layout must contain a FrameLayout with id adlayout_fl; the field is
	 * then rebound to it.
	 */
	private void pushCurrentLayout() {
		adLayout = (FrameLayout) getActivity().findViewById(R.id.adlayout_fl);
		adLayout.setVisibility(View.VISIBLE);
		adLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clicking the container opens a fixed store page; any exception from starting the
				// activity, such as no handler, is swallowed.
				try{
					Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=lanbetra.toolbox.full");  
					Intent it = new Intent(Intent.ACTION_VIEW, uri);  
					getActivity().startActivity(it);  
				}catch(Exception e){
					
				}
				
			}});			
	}
	
	private FrameLayout getAdLayout(){
		FrameLayout adLayout = new FrameLayout(getActivity());
		adLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return adLayout;
	}

	private void pullPreviousLayout() {
		if (adLayout != null) {
			adLayout.setVisibility(View.GONE);
		}
	}
	boolean isShow=false;
	/**
	 * When no AdView exists (first use or after destory), it builds one and finds the container;
	 * otherwise it moves the existing ad into the current activity.
	 */
	public void pull() {
		Log.i("adview====", adView+"=====================");
		if(adView==null){
			initAdView();
			push();
		}else{
			pullPreviousLayout();
			pushCurrentLayout();
			
			pullPreviousAd();
			if(isShow){
				Log.i("isShow===", "isShow=="+isShow);
				pushCurrentAd();
			}
		}
	}

	private void pullPreviousAd() {
		ViewGroup previous;
		// The parent is usually the previous activity's container; removing the ad there lets it
		// be added to a new parent.
		previous = (ViewGroup) adView.getParent();
		if (previous != null) {
			 previous.removeView(adLayout);
			previous.removeView(adView);
		}
	}

	private void pushCurrentAd() {
		Log.i("pushCurrentAd=====", adView+"==============");
		if (adView != null) {
			try {
				// Clears the container first so it never holds the ad twice; failures here are
				// swallowed.
				adLayout.removeAllViews();
				adLayout.addView(adView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} catch (Exception e) {
			}
		}
	}

	public AdHelper destory() {
			destoryAdmob();
		return this;
	}

	private void destoryAdmob() {
		if (adView != null) {
			try {
				adView.destroy();
			} catch (Exception e) {
			}
			adView = null;
		}
		// Dropping the container reference means the next pull() must find it again.
		adLayout = null;
	}

	@Override
	public void onClick(View v) {
		if(v==adLayout){
			
		}
	}

}
