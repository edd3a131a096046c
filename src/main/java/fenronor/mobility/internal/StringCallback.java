/*
 * Receives a single string result; HttpFetchTask calls deliver from onPostExecute.
 */
package fenronor.mobility.internal;

public interface StringCallback {
   void deliver(String str);
}
