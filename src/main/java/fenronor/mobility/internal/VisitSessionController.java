package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.userprofile.attributes.BaseAttribute;

import java.util.Iterator;
import java.util.List;

public final class VisitSessionController {
	private PoiTracker poiDetector;
	public PoiVisitDetector visitDetector;
	WallClock clock;
	private MobilityService service;
	public AttributeDatabase preferences;
	public ServerAddressesTask poiStore;
	private PairedKeyConfigTask poiCache;
	private PackageWatcher settings;
	public UserProfileManager visitTracker;
	private ProfileBroadcaster gpsTracker;

	public VisitSessionController(MobilityService service,
			WallClock clock, PoiTracker poiDetector,
			PackageWatcher settings,
			MobilityServiceCallback callback, TimedUploader timedUploader,
			boolean disableVisitCache, boolean disableLocationCache) {
		this.service = service;
		this.clock = clock;
		this.preferences = new AttributeDatabase(service);
		this.poiDetector = poiDetector;
		this.visitDetector = new PoiVisitDetector(this.clock, this.poiDetector,
				this.preferences, visitListener);
		this.settings = settings;
		this.gpsTracker = new ProfileBroadcaster(this.service, disableLocationCache);
		this.poiStore = new ServerAddressesTask(this.service, callback, timedUploader,
				disableVisitCache);
		this.poiCache = new PairedKeyConfigTask(this.service, callback, timedUploader,
				disableVisitCache);
		this.visitTracker = new UserProfileManager(this.preferences, this.poiStore,
				this.poiCache, this.settings, this.gpsTracker,
				disableVisitCache);
	}

	private final PoiVisitDetector.VisitListener visitListener = new PoiVisitDetector.VisitListener() {
		@Override
		public final void onVisitEnded(POI poi, long visitDuration) {
			UserProfileManager tracker = visitTracker;
			long visitStart = clock.now() - visitDuration;
			if (tracker.enabled) {
				PairedKeyConfigTask index = tracker.sync;
				String poiKey = UserProfileManager.poiKey(poi);
				List list = (List) index.entries.get(poiKey);
				if (list != null) {
					Iterator iterator = list.iterator();
					while (iterator.hasNext()) {
						ConfigHolder binding = (ConfigHolder) iterator.next();
						((BaseAttribute) tracker.attributes.get(binding.getServerUrl()))
								.resolve(UserProfileManager.decode(new int[]{-292580875, -1113793757}, 3).intern(), poi,
								Long.valueOf(visitStart), Long.valueOf(visitDuration));
						tracker.notifyAttribute(binding.getServerUrl());
					}
				}
			}
		}
	};

	public final void flushVisits() {
		boolean flushed;
		if (this.poiStore.entries.isEmpty()) {
			return;
		}
		if ((this.visitTracker.initialized) && (this.visitTracker.enabled)) {
			flushed = true;
		} else {
			flushed = false;
		}
		if (flushed) {
			this.gpsTracker.broadcastProfileUpdate(this.visitTracker.buildProfile());
		}
	}

	public final void setVisitEnabled(boolean enabled) {
		this.visitTracker.notifyEnabled = enabled;
	}

	public final String getCurrentPoi() {
		return this.poiStore.currentPoi;
	}

	public final void start() {
		this.poiStore.start();
		this.poiCache.start();
	}

	public final void setGpsEnabled(boolean enabled) {
		this.gpsTracker.enabled = enabled;
	}

	public final void setActive(boolean active) {
		this.poiStore.setActive(active);
		this.poiCache.setActive(active);
		this.visitTracker.setEnabled(active);
	}

	public final void stop() {
		this.poiStore.stop();
		this.poiCache.stop();
		this.preferences.resetAll();
	}
}
