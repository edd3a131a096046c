/*
 * Gates reporting of package changes behind the enabled flag. reportPackages syncs all installed
 * packages and reportChangedPackages syncs only the named ones, both through packageTracker and
 * the service's PackageManager. Non-empty results go to callback. Both packageTracker and callback
 * must be assigned before enabling.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import java.util.ArrayList;

public final class PackageWatcher {
	public boolean enabled = false;
    public PackageCallback callback;

    private MobilityService service;

	public InstalledPackageStore packageTracker;

    public PackageWatcher(MobilityService service) {
        this.service = service;
    }

    public final void reportPackages() {
		if (enabled) {
			// An empty result suppresses the callback, so listeners only hear about actual
			// changes.
			ArrayList<Integer> packages = packageTracker.syncInstalled(service.getPackageManager());
			if (!packages.isEmpty()) {
				callback.onPackagesReported(packages);
			}
		}
	}

    public final void reportChangedPackages(ArrayList<String> changedPackages) {
        if (enabled) {
            ArrayList<Integer> packages = packageTracker.syncPackages(changedPackages, service.getPackageManager());
            if (!packages.isEmpty()) {
                callback.onPackagesReported(packages);
            }
        }
    }

    public final void setEnabled(boolean enabled) {
		// The flag is set before reporting because reportPackages checks it; turning on always
		// triggers a full report right away.
		if (!this.enabled && enabled) {
			this.enabled = enabled;
			reportPackages();
		}

		// Turning off calls recreate on the tracker before clearing the flag; setting the current
		// value again does nothing.
		if (this.enabled && !enabled) {
			if (packageTracker != null) {
				packageTracker.recreate();
				this.enabled = enabled;
			}
		}
	}

    /**
     * Receives the integer list produced by each non-empty sync.
     */
    public interface PackageCallback {
        void onPackagesReported(ArrayList<Integer> packages);
    }
}
