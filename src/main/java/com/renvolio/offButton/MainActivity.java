/*
 * Decides at start-up how infrared codes will be sent, then builds the two-page tab interface.
 * onCreate loads the code list into the static storedCodes and sets the static device to
 * "android", "Htc" or "Samsung". For Samsung it also looks up the irda service and its write
 * method by reflection. OffButtonFragment later reads these statics, together with frequencies and
 * mControl, on its send thread to pick a transmit path. A ViewPager holds the off-button page and
 * the saved-codes page, and the action-bar tabs and swipes are kept in step in both directions.
 */
package com.renvolio.offButton;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.htc.circontrol.CIRControl;
import com.tjeannin.apprate.AppRate;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

import models.Codes;

public class MainActivity extends FragmentActivity implements ActionBar.TabListener {
	
	public static String device = "Samsung";
	public static Codes codes;
	/**
	 * Carrier frequency in hertz for each stored code, matched by position: OffButtonFragment
	 * sends storedCodes.get(i) at frequencies[i], so the two lists must stay the same length and
	 * order.
	 */
	public static int[] frequencies = {38461,38709,38461,57692,38461,38461,38461,38961,38709,38461,37037,38461,40268,38461,38461,38461,38961,37037,37037,38709,38461,38461,36809,38461,38709,40540,57692,38461,38461,57692,37037,40540,40540,37267,38461,38461,33149,38461,38461,38461,38709,38461,38461,40540,38461,40540,40540,33149,38461,38961,38461,38216,38216,57692,40540,38709,38709,38461,38461,37037,38461,40816,38461,38461,40268,38461,37037,37037,37037,37267,37037,38461,57142,57692,40540,38709,38461,38461,37037,40268,38709,38461,38461,37037,33149,38461,40268,40268,37037,38461,38461,38461,38461,38461,38709,40268,38461,38461,40268,38461,38461,57692,37037,37037,37037,57692,57692,38461,38461,37037,37037,37037,37267,37037,37037,37267,37037,37037,37037,37267,37037,37267,37037,37037,37267,37267,37037,37037,37037,37037,37037,37037,38216,38461,37037,38709,38709,38461,38461,38461,38461,38709,38461,38709,38461,38461,38461,38461,38461,40540,40540,33149,57692,33149,38709,38461,38961,57692,37037,38461,38461,37037,40268,35928,38709,38709,39215,38461,38461,38216,57692,38461,38461,38461,37037,40540,37267,40268,40268,38709,38709,38709,38461,38461,38461,38709,38461,38461,38216,38216,38461,38461,38709,38216,40268,38461,38461,38461,38461,38461,38461,38216,38461,38461,37037,40268,38461,38709,38461,38461,38461,37037,38461,38461,38216,38461,38461,38461,40268,37037,38709,38461,38461,38961,38461,38461,38461,38461,38709,37037,38461,38461,38709,38461,38461,38461,38461,38461,38461,38461,38461,38216,38461,36809,37037,38216,38216,38461,38461,38461,38709,38461,38461,38461,33149,38461,38461,38461,38709,37037,38461,38461,38461,38461,38461,38216,38461,40268,38461,37037,38461,37037,38461,38461,40540,38461,57692,40540,57692,38461,38461,37037,37037,38461,38216,38709,40268,33149,38461,38216,38461,38216,38461,38461,38461,38216,38461,36144,38461,38461,37037,38709,38709,38461,38461,33898,40816,40540,38216,38216,38461,38461,38461,38216,37037,57142,40540,38961,37037,38709,37037,38461,38461,37037,38461,38461,40268,38461,37037,38216,38461,38461,38461,38461,38461,38461,38961,40816,38461,38461,38461,38461,38461,40268,38461,38461,38461,33149,38461,38461,38461,37037,38709,38461,38461,37037,37037,38461,38461,38461,38461,38216,38461,38709,56603,38461,38461};
	/**
	 * HTC IR controller, created and started in onCreate with mHandler for its callbacks, and used
	 * by OffButtonFragment on the "Htc" path.
	 */
	public static CIRControl mControl;
	private static final String TAG = "OneCIR";
	/**
	 * Patterns from Codes.getCodes(), sent in list order by the off-button run; their count is
	 * shown as the total on that page.
	 */
	public static ArrayList<int[]> storedCodes;
	/**
	 * Reflected write_irsend(String) method of irdaService; it stays null when the lookup fails.
	 */
	public static Method irWrite;
	public static Object irdaService;

	Intent intent;
	AppSectionsPagerAdapter mAppSectionsPagerAdapter;	
	ViewPager mViewPager;
	Uri uri;
	Fragment offButtonFragment = new OffButtonFragment();
	Fragment savedCodesFragment = new SavedCodesFragment();
	/**
	 * Page index of the off-button tab, matching case 0 in getItem.
	 */
	private final int OFF_BUTTON_INDEX = 0;
	private final int SAVED_CODES_INDEX = 1;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * AppRate is set to ask for a rating from the third launch on, with no waiting days and not
	 * after a crash.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// APP RATER/////////////////////////////////////////////////////////////////////////////////////////
		new AppRate(this)
        .setMinDaysUntilPrompt(0)
        .setMinLaunchesUntilPrompt(3)
        .setShowIfAppHasCrashed(false)
        .init();
		
		// Codes is built on every onCreate, so storedCodes is replaced whenever the activity is
		// recreated.
		codes = new Codes();
		storedCodes = codes.getCodes();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // android 4.4+
			device = "android"; 		   // assign a temp value until Htc and Samsung are checked
			Log.i(TAG, "Found android device capable of supporting IR");
		}
		
		// The device value resolves like this. A 4.4+ device first gets "android". If the HTC
		// class loads and its controller starts, "Htc" replaces that. If the class is absent, the
		// value stays as it was: "android", or the initial "Samsung". If the controller throws a
		// RuntimeException, pre-4.4 devices get "Samsung" and 4.4+ ones keep "android".
		try {
			Class.forName("com.htc.circontrol.CIRControl"); //throws ClassNotFoundException
			mControl = new CIRControl(getApplicationContext(), mHandler);
			mControl.start();
			device = "Htc";
		} catch(RuntimeException e) {
			if(device.equals("android")) {
				// no need to do anything. we've already assigned this odd value anyway
			} else {
				device = "Samsung";
			}
		} catch (ClassNotFoundException e) {
			// probably on a samsung device
		}	
		
		// If the service or its method is missing, irWrite stays null. sendIrCode then catches the
		// NullPointerException from invoke and moves on with a period of 0.
		if(device.equals("Samsung")) { // get Samsung IR access
			irdaService = this.getSystemService("irda"); 
			if(irdaService != null) {
				Class c = irdaService.getClass();
				Class[] paramTypes = new Class[1];
				paramTypes[0] = String.class;
				try {
					irWrite = c.getMethod("write_irsend", paramTypes);
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		// The statics above are set before super.onCreate, which may restore the fragments.
		// OffButtonFragment reads storedCodes.size() when its view is built.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		// A swipe selects the matching tab, which calls onTabSelected. That sets the pager to the
		// page it is already on and, for page 0, refreshes the off button's shading.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				getActionBar().setSelectedNavigationItem(position);
			}
		});
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tabs are added in page order, so a tab's position equals its page index. Adding the
		// first tab selects it and calls onTabSelected inside onCreate, which can come before the
		// fragment is attached; disableButton's null check on getActivity covers that.
		for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab().setText(mAppSectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
		}
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());
		// On arriving at the off-button page, by tap or swipe, the button's pressed shading is
		// cleared unless a run is still going.
		if (tab.getPosition() == OFF_BUTTON_INDEX)
			((OffButtonFragment) offButtonFragment).checkSwipedOff();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * getItem hands back the two fragments created with the activity. offButtonFragment is the
	 * instance shown on page 0, since a restored one sets it in its onCreate, and it can be cast
	 * and called directly.
	 */
	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {
		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Any index other than 0 returns the saved-codes page; getCount limits indexes to 0
			// and 1.
			switch (i) {
			case 0:
				return offButtonFragment;
			default:
				return savedCodesFragment;
			}
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return (position == 0) ? "The Off Button" : "Saved Codes";
		}
	}

	/**
	 * Receives the callbacks of the CIRControl created in onCreate, which was given this handler.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:// HTC_SEND_IR_CMD_DONE
				Bundle buRet = msg.getData();

				// Logs the request UUID that the completion message carries under the "RID" key.
				UUID rid = (UUID) buRet.getSerializable("RID");
				
				Log.e(TAG, "Send IR Returned UUID: " + rid);
				break;

			case 6:
				// Messages with what equal to 6 go to the base Handler; all others are ignored.
				super.handleMessage(msg);
				break;
				
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Reports an app activation to the Facebook SDK on each resume.
	    AppEventsLogger.activateApp(getApplicationContext(), "YOUR_FACEBOOK_APP_ID");
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}
	
}
