package com.calraria.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Entry screen. It shows the terms notice until the user agrees, then hands over to NoticeActivity
 * and closes itself.
 */
public class StreetCleaningMapActivity extends Activity {

	private SharedPreferences mPreferences;
	public static final String PREF_BOOL_FIRST_RUN = "PrefBoolFirstRun";
	public static final String NOTICE_FIRST_RUN = "NoticeFirstRun";
	public static final String COLLECT_AGREE = "CollectAgree";
    public static final String TERMS_OF_USE =
                "This app runs in the background and detects where you parked your car. " +
                "This information is sent to Fenronor servers so you can retrieve it and locate your parked car." +
                "You can always disable this functionality using the opt-out function in the app Settings.";
	public Intent startIntent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Once PREF_BOOL_FIRST_RUN exists in the default preferences, the notice is skipped
		// whatever NOTICE_FIRST_RUN holds. No shown code writes that key.
		if (mPreferences.contains(PREF_BOOL_FIRST_RUN) == false) {
			// for the terms notice
			boolean firstRun = mPreferences.getBoolean(NOTICE_FIRST_RUN, true);
			if(firstRun) {
			    AlertDialog alertDialog = new AlertDialog.Builder(
                    StreetCleaningMapActivity.this).create();
				// Setting Dialog Title
				alertDialog.setTitle("Important Notice!");
				// Setting Dialog Message
				alertDialog.setMessage(TERMS_OF_USE);
				// Setting Positive Button
				alertDialog.setButton("Agree",
						new DialogInterface.OnClickListener() {
				
							public void onClick(DialogInterface dialog,
									int which) {
				                // remember the user's consent
				                mPreferences.edit().putBoolean(COLLECT_AGREE, true).commit();
				                // commit writes synchronously, so both flags are stored before
				                // proceed() finishes this activity.
				                mPreferences.edit().putBoolean(NOTICE_FIRST_RUN, false).commit();
				               
				                // lets proceed with the app
				                proceed();
				                
							}
						});

                alertDialog.setButton2("Do not agree",
                        new DialogInterface.OnClickListener() {
                            // Declining leaves COLLECT_AGREE unchanged and closes the app screen.
                            // The notice shows again on the next launch.
                            public void onClick(DialogInterface dialog, int which) {
                                // show the notice again next time
                                mPreferences.edit().putBoolean(NOTICE_FIRST_RUN, true).commit();
                                // dismiss
                                
    			                finish();	
                            }
                        });

				// Showing Alert Message
				alertDialog.show();
			} else {
				proceed();
			}
		} else {
			proceed();
		}
	}
	
	/**
	 * REORDER_TO_FRONT brings an existing NoticeActivity forward instead of stacking a second one.
	 * finish() keeps Back from returning here.
	 */
	private void proceed() {
        startIntent =  new Intent(this, NoticeActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(startIntent);
        finish();	        
	}


}
