package fenronor.mobility.internal;

import fenronor.pd.service.GpidLookupListener;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.gpid.GPIDParser;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

public final class LocationLookupTask extends AsyncTask {
	
	public LocationLookupTask(double latitude, double longitude, @NonNull
	GpidLookupListener listener) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return this.lookup();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String response = (String) result;
		super.onPostExecute(response);
		GPIDParser.parse(response, this.listener);
	}

	private String lookup() {
		try {
			return LocationFetcher.fetchLocation( this.latitude, this.longitude);
		} catch (Exception e) {
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, new Object[]{unscramble()});
			return null;
		}
	}

	private static int stateB = 198;

	private static int stateC = 1;

	private final double latitude;

	private final double longitude;

	private final GpidLookupListener listener;
	
	// Decodes an obfuscated string literal.
	private static String unscramble() {
		char[] data;
		if ((stateC + 25) % 2 == 0) {
			data = "".toCharArray();
		} else {
			data = "".toCharArray();
		}
		char[] rotation = new char[30];

		for (int i = 0; i < 30; ++i) {
			rotation[i] = (char) (287 + data[i]);
			rotation[i] -= stateB;
		}
		
		char[] ret = new char[30];
		System.arraycopy(rotation, 0, ret, 0, 30);
		System.arraycopy(ret, 0, rotation, 30 - 21, 21);
		System.arraycopy(ret, 21, rotation, 0, 30 - 21);
		return new String(rotation).intern();
	}
}
