package fenronor.mobility.internal;

import android.os.AsyncTask;

public final class HttpFetchTask extends AsyncTask {
  private ResponseCallback callback;

   @Override
   protected final Object doInBackground(Object[] objArr) {
    return HttpFetcher.fetch(((String[]) objArr)[0], 60000);
  }

   @Override
   protected final void onPostExecute(Object obj) {
    this.callback.onResponse((String) obj);
  }

   public HttpFetchTask(ResponseCallback responseCallback) {
    this.callback = responseCallback;
  }
}
