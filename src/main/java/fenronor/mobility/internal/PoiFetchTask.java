/*
 * Runs a background HTTP query for points of interest near a Location. The constructor gets the
 * base URL and a name from TeaStringDecoder, using the session provider's name. doInBackground
 * appends latitude, longitude, the provider's code as radius and that name as query parameters,
 * then passes the URL and 90000 to HttpFetcher.fetch. onPostExecute hands the reply, with the
 * original location and session, to the ResultCallback.
 */
package fenronor.mobility.internal;

import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;

final class PoiFetchTask extends AsyncTask<Void, Void, String> {

	private final TeaStringDecoder urlBuilder;
	private final Location location;
	private final WorkModeState session;
	private final ResultCallback handler;
	
	public PoiFetchTask(String url, Location location, WorkModeState session, ResultCallback handler) {
		this.location = location;
		this.session = session;
		this.handler = handler;
		urlBuilder = new TeaStringDecoder(url, session.provider.name);
	}

	@Override
	protected final String doInBackground(Void... none) {
		final double latitude = location.getLatitude();
		final double longitude = location.getLongitude();
		// Sent as text through String.valueOf(double), so a code of 500 goes out as 500.0.
		final double radius = session.provider.code;
		
		return HttpFetcher.fetch(Uri.parse(urlBuilder.value).buildUpon().
			appendQueryParameter(TeaStringDecoder.decodeToString(new int[] {-1276927313, -1046768691}, 3).intern(), String.valueOf(latitude)).
			appendQueryParameter(TeaStringDecoder.decodeToString(new int[] {1336842966, 338519492}, 4).intern(), String.valueOf(longitude)).
			appendQueryParameter(TeaStringDecoder.decodeToString(new int[] {-258154260, 961749754}, 3).intern(), String.valueOf(radius)).
			appendQueryParameter(TeaStringDecoder.decodeToString(new int[] {58292498, -456362067}, 3).intern(), urlBuilder.name).
			build().toString(), 90000);
	}

	@Override
	protected final void onPostExecute(String result) {
		super.onPostExecute(result);
		// AsyncTask calls this on the main thread after doInBackground, so onResult runs there
		// too.
		handler.onResult(result, location, session);
	}
	
	/**
	 * Receives the raw reply together with the location and session of the request, so one handler
	 * can serve several tasks.
	 */
	public interface ResultCallback {
		public void onResult(String response, Location location, WorkModeState session);
	}
}
