package fenronor.pd.service.poi;

/**
 * POI detection mode: each value keeps its own POI cache and server query.
 * e queries the small radius (code 2) used while tracking actively, d the wide one (code 100).
 */
public enum WorkMode {
    d, e;

    public static final WorkMode ACTIVE = e;

    public static final WorkMode PASSIVE = d;
}
