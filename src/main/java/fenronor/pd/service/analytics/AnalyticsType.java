package fenronor.pd.service.analytics;

public enum AnalyticsType {
    FLAG,
    COUNTER
}
