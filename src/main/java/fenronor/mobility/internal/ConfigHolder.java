/*
 * Declares get and set access to a configuration key and its ConfigStatus, plus an attribute name.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.userprofile.config.ConfigStatus;

public interface ConfigHolder {
    void setKey(String key);

    void setStatus(ConfigStatus status);

    ConfigStatus getStatus();

    String getKey();

    String getAttributeName();
}
