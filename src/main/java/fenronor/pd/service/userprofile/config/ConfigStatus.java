package fenronor.pd.service.userprofile.config;

// How a downloaded config holder differs from the one held before
public enum ConfigStatus {
    ADDED,
    REMOVED,
    UNCHANGED
}
