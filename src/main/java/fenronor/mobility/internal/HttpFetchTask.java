/*
 * Calls HttpFetcher.fetch off the main thread with the first string parameter and 60000. It then
 * passes the returned text to the StringCallback in onPostExecute.
 */
package fenronor.mobility.internal;

import android.os.AsyncTask;

public final class HttpFetchTask extends AsyncTask {
  private StringCallback callback;

   @Override
   protected final Object doInBackground(Object[] params) {
    return HttpFetcher.fetch(((String[]) params)[0], 60000);
  }

   @Override
   protected final void onPostExecute(Object result) {
    this.callback.deliver((String) result);
  }

   public HttpFetchTask(StringCallback responseCallback) {
    this.callback = responseCallback;
  }
}
