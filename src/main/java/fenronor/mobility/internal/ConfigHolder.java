package fenronor.mobility.internal;

import fenronor.pd.service.userprofile.config.ConfigStatus;

public interface ConfigHolder {
    void setConfigVersion(String s);

    void setStatus(ConfigStatus status);

    ConfigStatus getStatus();

    String getConfigVersion();

    String getAttributeName();
}
