/*
 * Contract for a location source: it reports a name, checks availability, and starts or stops
 * updates, and each method may throw UnsupportedEncodingException.
 */
package fenronor.mobility.internal;

import java.io.UnsupportedEncodingException;

public interface LocationSource {

    String getProviderName() throws UnsupportedEncodingException;

    boolean isAvailable() throws UnsupportedEncodingException;

    boolean start(Value params) throws UnsupportedEncodingException;

    boolean stop() throws UnsupportedEncodingException;

}
