package fenronor.mobility.internal;

import android.os.AsyncTask;

public final class HttpFetchTask extends AsyncTask {
  private StringCallback callback;

   @Override
   protected final Object doInBackground(Object[] objArr) {
    return HttpFetcher.fetch(((String[]) objArr)[0], 60000);
  }

   @Override
   protected final void onPostExecute(Object obj) {
    this.callback.deliver((String) obj);
  }

   public HttpFetchTask(StringCallback responseCallback) {
    this.callback = responseCallback;
  }
}
