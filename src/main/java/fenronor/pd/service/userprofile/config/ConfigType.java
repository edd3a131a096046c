package fenronor.pd.service.userprofile.config;

// What a listener must redo when a config changes: rescan the packages or recalculate the attributes
public enum ConfigType {
    RESCAN,
    RECALCULATE
}
