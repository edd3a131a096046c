package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.userprofile.config.ConfigStatus;
import fenronor.pd.service.userprofile.config.ConfigType;
import fenronor.pd.service.util.ServerAddresses;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A config downloaded from a server: once a day (a timed event of the TimedUploader) an UploadTask
 * fetches it, the JSON objects of the answer are parsed into holders, kept under their keys in
 * {@link #entries}, and the holders that were added or removed are handed to the listeners.
 */
public abstract class ResultListener implements UploadTask.ResultCallback, TimedUploader.TimeCallback {

    private static final long DOWNLOAD_INTERVAL = 86400000L;

    public HashMap<String, List<ConfigHolder>> entries = new HashMap<String, List<ConfigHolder>>();
    // The config as last downloaded
    public String currentConfig;

    private final MobilityService service;
    private final MobilityServiceCallback callback;
    private final TimedUploader timedUploader;
    private final String name;
    private final ListenerEvent event;
    private boolean active;
    private final ArrayList<UserProfileManager> listeners = new ArrayList<UserProfileManager>();

    protected ResultListener(MobilityService service, MobilityServiceCallback callback, TimedUploader timedUploader,
            String name, boolean evolve) {
        this.service = service;
        this.callback = callback;
        this.timedUploader = timedUploader;
        this.name = name;
        this.active = evolve;
        BaseEvent.Builder builder = new BaseEvent.Builder(name, this);
        builder.minDelay = DOWNLOAD_INTERVAL;
        builder.immediate = true;
        this.event = builder.build();
    }

    protected abstract ConfigHolder parseEntry(JSONObject jsonObject);

    protected abstract String parseKey(JSONObject jsonObject) throws JSONException;

    public abstract ConfigType getConfigType();

    protected abstract ServerAddresses getServerAddresses();

    public final void addListener(UserProfileManager listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void start() {
        timedUploader.store.loadEventTime(event);
        timedUploader.store.events.add(event);
    }

    public final void stop() {
        timedUploader.store.events.remove(event);
        entries.clear();
        currentConfig = null;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    // The holder of the given server (attribute) name stored under the key
    public final ConfigHolder lookup(String key, String attributeName) {
        List<ConfigHolder> holders = entries.get(key);
        if (holders != null) {
            for (ConfigHolder holder : holders) {
                if (holder.getAttributeName().equals(attributeName)) {
                    return holder;
                }
            }
        }
        return null;
    }

    @Override
    public final void onElapsed(long id) {
        if (active) {
            new UploadTask(callback.getServerUrl(getServerAddresses()), name, new DeviceId(service).deviceId,
                    service.getPackageName(), this).execute();
        }
    }

    @Override
    public final void onResult(String result) {
        // null: the download failed; empty: nothing to change
        if (result == null || result.length() == 0) {
            return;
        }
        HashMap<String, List<ConfigHolder>> downloaded = new HashMap<String, List<ConfigHolder>>();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                ConfigHolder holder = parseEntry(jsonObject);
                if (holder == null) {
                    continue;
                }
                String key = parseKey(jsonObject);
                // The key goes with the holder, so that a removed holder tells which key it leaves
                holder.setKey(key);
                addTo(downloaded, key, holder);
            }
        } catch (JSONException e) {
            return;
        }

        HashMap<String, List<ConfigHolder>> changes = new HashMap<String, List<ConfigHolder>>();
        for (Map.Entry<String, List<ConfigHolder>> entry : downloaded.entrySet()) {
            List<ConfigHolder> held = entries.get(entry.getKey());
            for (ConfigHolder holder : entry.getValue()) {
                if (held != null && held.contains(holder)) {
                    holder.setStatus(ConfigStatus.UNCHANGED);
                } else {
                    holder.setStatus(ConfigStatus.ADDED);
                    addTo(changes, entry.getKey(), holder);
                }
            }
        }
        for (Map.Entry<String, List<ConfigHolder>> entry : entries.entrySet()) {
            List<ConfigHolder> kept = downloaded.get(entry.getKey());
            for (ConfigHolder holder : entry.getValue()) {
                if (kept == null || !kept.contains(holder)) {
                    holder.setStatus(ConfigStatus.REMOVED);
                    addTo(changes, entry.getKey(), holder);
                }
            }
        }
        entries = downloaded;
        currentConfig = result;

        if (!changes.isEmpty()) {
            for (UserProfileManager listener : listeners) {
                listener.applyConfig(changes, getConfigType());
            }
        }
    }

    private static void addTo(HashMap<String, List<ConfigHolder>> holdersByKey, String key, ConfigHolder holder) {
        List<ConfigHolder> holders = holdersByKey.get(key);
        if (holders == null) {
            holders = new ArrayList<ConfigHolder>();
            holdersByKey.put(key, holders);
        }
        holders.add(holder);
    }
}
