package fenronor.pd.service.wifistationary;

/**
 * Which stored locations a stationary estimate uses: e takes every provider, any other value only the
 * rows stored under its name.
 */
public enum LocationsProvider {
	b, e
}
