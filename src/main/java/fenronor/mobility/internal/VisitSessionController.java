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
	public ServerAddressesTask serverAddresses;
	private PairedKeyConfigTask pairedKeyConfig;
	private PackageWatcher packageWatcher;
	public UserProfileManager profileManager;
	private ProfileBroadcaster profileBroadcaster;

	public VisitSessionController(MobilityService service,
			WallClock clock, PoiTracker poiDetector,
			PackageWatcher packageWatcher,
			MobilityServiceCallback callback, TimedUploader timedUploader,
			boolean profileEnabled, boolean broadcastEnabled) {
		this.service = service;
		this.clock = clock;
		this.preferences = new AttributeDatabase(service);
		this.poiDetector = poiDetector;
		this.visitDetector = new PoiVisitDetector(this.clock, this.poiDetector,
				this.preferences, visitListener);
		this.packageWatcher = packageWatcher;
		this.profileBroadcaster = new ProfileBroadcaster(this.service, broadcastEnabled);
		this.serverAddresses = new ServerAddressesTask(this.service, callback, timedUploader,
				profileEnabled);
		this.pairedKeyConfig = new PairedKeyConfigTask(this.service, callback, timedUploader,
				profileEnabled);
		this.profileManager = new UserProfileManager(this.preferences, this.serverAddresses,
				this.pairedKeyConfig, this.packageWatcher, this.profileBroadcaster,
				profileEnabled);
	}

	private final PoiVisitDetector.VisitListener visitListener = new PoiVisitDetector.VisitListener() {
		@Override
		public final void onVisitEnded(POI poi, long visitDuration) {
			long visitStart = clock.now() - visitDuration;
			if (profileManager.enabled) {
				String poiKey = UserProfileManager.poiKey(poi);
				List list = profileManager.pairedKeyConfig.entries.get(poiKey);
				if (list != null) {
					Iterator iterator = list.iterator();
					while (iterator.hasNext()) {
						ConfigHolder binding = (ConfigHolder) iterator.next();
						((BaseAttribute) profileManager.attributes.get(binding.getAttributeName()))
								.resolve(UserProfileManager.decode(new int[]{-292580875, -1113793757}, 3).intern(), poi,
								Long.valueOf(visitStart), Long.valueOf(visitDuration));
						profileManager.notifyAttribute(binding.getAttributeName());
					}
				}
			}
		}
	};

	public final void broadcastProfile() {
		boolean ready;
		if (this.serverAddresses.entries.isEmpty()) {
			return;
		}
		if ((this.profileManager.initialized) && (this.profileManager.enabled)) {
			ready = true;
		} else {
			ready = false;
		}
		if (ready) {
			this.profileBroadcaster.broadcastProfileUpdate(this.profileManager.buildProfile());
		}
	}

	public final void setNotifyEnabled(boolean enabled) {
		this.profileManager.notifyEnabled = enabled;
	}

	public final String getCurrentConfig() {
		return this.serverAddresses.currentConfig;
	}

	public final void start() {
		this.serverAddresses.start();
		this.pairedKeyConfig.start();
	}

	public final void setBroadcastEnabled(boolean enabled) {
		this.profileBroadcaster.enabled = enabled;
	}

	public final void setActive(boolean active) {
		this.serverAddresses.setActive(active);
		this.pairedKeyConfig.setActive(active);
		this.profileManager.setEnabled(active);
	}

	public final void stop() {
		this.serverAddresses.stop();
		this.pairedKeyConfig.stop();
		this.preferences.resetAll();
	}
}
