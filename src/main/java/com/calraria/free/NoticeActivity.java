/*
 * Gates entry to MainActivity behind a terms-of-use dialog that appears only while the first-run
 * preference is true, which is its default when unset. Accepting records acceptance, clears the
 * first-run flag and opens MainActivity. Declining leaves the first-run flag set, so the dialog
 * comes back on the next launch. Once the flag is false, later launches skip the dialog and go
 * straight to MainActivity. The activity finishes itself on every path except while the dialog is
 * still open.
 */
package com.calraria.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class NoticeActivity extends Activity {

	/**
	 * Default shared preferences, read once in onCreate and written from the dialog callbacks.
	 */
	private SharedPreferences mPreferences;
	/**
	 * Holds the last intent used to start MainActivity; it is set only on the accept and
	 * non-first-run paths.
	 */
	public Intent startIntent;

	// preferences
	public static final String PREF_BOOL_FIRST_RUN = "PrefBoolFirstRun";
	/**
	 * Preference key for whether the terms were accepted; written true on Accept, and false on
	 * Decline and on every launch after the first run.
	 */
	public static final String ACCEPT_TERMS        = "AcceptTerms";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key counts as a first run, so a fresh install always sees the dialog.
		boolean firstRun = mPreferences.getBoolean(PREF_BOOL_FIRST_RUN, true);
		if (firstRun)
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Terms of use");
			alertDialog.setMessage(TERMS_OF_USE);

			// setButton supplies the positive button and setButton2 the negative one.
			alertDialog.setButton("Accept", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Each edit() is committed on its own, so the two flags are written in two
					// separate synchronous commits, not one atomic batch.
					mPreferences.edit().putBoolean(PREF_BOOL_FIRST_RUN, false).commit();
					mPreferences.edit().putBoolean(ACCEPT_TERMS, true).commit();
					startIntent = new Intent(NoticeActivity.this, MainActivity.class);
					// REORDER_TO_FRONT brings a MainActivity that is already running to the front
					// instead of stacking a second copy.
					startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(startIntent);
					// Finishing removes the notice from the back stack, so Back from MainActivity
					// does not return to it.
					finish();
				}
			});

			alertDialog.setButton2("Decline", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mPreferences.edit().putBoolean(ACCEPT_TERMS, false).commit();
					// Keeping first-run true makes the next launch show the terms again.
					mPreferences.edit().putBoolean(PREF_BOOL_FIRST_RUN, true).commit();
					// Closes without opening MainActivity, so declining ends this entry point.
					finish();
				}
			});

			alertDialog.show();
		}
		else{
			// On later runs the acceptance flag is reset to false before forwarding, so it reads
			// true only between an Accept and the next launch.
			mPreferences.edit().putBoolean(ACCEPT_TERMS, false).commit();
			startIntent = new Intent(NoticeActivity.this, MainActivity.class);
			startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(startIntent);
			finish();
		}
	}

	/**
	 * Dialog body; the \n and \t escapes give the numbered paragraphs their line breaks and
	 * indents.
	 */
	public final static String TERMS_OF_USE = "By clicking on \"Accept\" you confirm that: \n" +
            "\n" +
            "1.\tYou have read and agreed to Our terms of use further detailed at www.streetapp.example (\"Terms of Use\"), privacy policy further detailed at www.streetapp.example (\"Privacy Policy\"), and copyright policy further detailed at www. streetapp.example (\"Copyright Policy\"). " +
            "The use of this application (\"Application\")- is subject to Your agreement to the terms of the aforementioned Terms of Use, Privacy Policy, and Copyright Policy (collectively, the \"Agreements\"), and indicates Your consent to such terms. This summary does not replace any of the Agreements, and is intended for Your convenience only.\n" +
            "\n" +
            "2.\tYour use of the Application is at Your sole risk. Location and other data may not be accurate. \n" +
            "\n" +
            "3.\tYou agree to use the Application solely in accordance with any applicable law, including all laws and regulations governing transportation. \n" +
            "\n" +
            "4.\tWe have neither control over nor responsibility for the online connection required to use the Application in any way nor control over or responsibility for any disruption, failure or breakdown of such online connection. \n" +
            "\n" +
            "5.\tThe Application is distributed without any warranty, and only in the hope it will be useful. For more details see the Terms of Use. \n" +
            "\n" +
            "6.\tYou hereby confirm that You own all exclusive rights to any data and/or information and/or content which you provide to Us through the Application (collectively, the \"Content\"), and may license such rights to Us. You keep all title and rights to the Content, but You grant Us a worldwide, free, non-exclusive, irrevocable, transferrable and perpetual license to use, copy, distribute, create derivate works of, publicly display, publicly perform, sub-license and exploit in any other manner the Content. " +
            "Subject to the aforementioned, We and Our licensors keep all title and rights to the Application's database, which You may use for non-commercial and private purposes only. \n" +
            "\n" +
            "7.\tNeither We nor any of Our shareholders, directors, employees, advisors, service providers (including anyone on behalf of any of them) shall be liable to You and/or to any third party for any reason whatsoever, as a result of usage of the Application. " +
            "You hereby irrevocably release all of the above from any liability of any kind, for any consequences arising out of any use of the Application, including without limitation for any loss of profit, damage to reputation, fee, expense, and any kind of damage (whether direct or indirect and/or financial or non-financial).\n";
}
