package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.api.userprofile.UserProfileData;
import fenronor.pd.service.api.userprofile.UserProperty;
import fenronor.pd.service.userprofile.attributes.AgeAttribute;
import fenronor.pd.service.userprofile.attributes.BaseAttribute;
import fenronor.pd.service.userprofile.attributes.gender.GenderAttribute;
import fenronor.pd.service.userprofile.config.ConfigStatus;
import fenronor.pd.service.userprofile.config.ConfigType;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UserProfileManager {
  private static int[] cipherKey = {};
  static int counterA = 0;
  static int counterB = 1;
  private AttributeDatabase store;
  PairedKeyConfigTask pairedKeyConfig;
  private PackageWatcher packageWatcher;
  private ServerAddressesTask serverAddresses;
  private ProfileBroadcaster profileBroadcaster;
  public boolean enabled = false;
  public boolean notifyEnabled = false;
  public boolean initialized = false;
  public HashMap attributes = new HashMap();
  public ProfileListener listener = new ProfileListener();

  public UserProfileManager(AttributeDatabase store, ServerAddressesTask serverAddresses,
      PairedKeyConfigTask pairedKeyConfig, PackageWatcher packageWatcher, ProfileBroadcaster profileBroadcaster, boolean enabled) {
    this.packageWatcher = packageWatcher;
    this.store = store;
    this.serverAddresses = serverAddresses;
    this.pairedKeyConfig = pairedKeyConfig;
    this.profileBroadcaster = profileBroadcaster;
    this.enabled = enabled;

    if (enabled){
      initialize();
      this.serverAddresses.addListener(this);
      this.pairedKeyConfig.addListener(this);
    }

  }

  // Decodes an obfuscated string stored as packed char pairs
  static String decode(int[] data, int length) {
    char[] block = new char[4];
    char[] output = new char[data.length << 1];
    int[] key = cipherKey.clone();
    for (int position = 0; position < data.length; position += 2) {
      block[0] = (char) (data[position] >>> 16);
      block[1] = (char) data[position];
      block[2] = (char) (data[position + 1] >>> 16);
      block[3] = (char) data[position + 1];
      BlockCipher.encryptBlock(block, key);
      output[position << 1] = block[0];
      output[(position << 1) + 1] = block[1];
      output[(position << 1) + 2] = block[2];
      output[(position << 1) + 3] = block[3];
    }
    return new String(output, 0, length);
  }

  public final void setEnabled(boolean b) {
    if(b != enabled) {
      enabled = b;
      if (b){
        initialize();
        serverAddresses.addListener(this);
        pairedKeyConfig.addListener(this);
      }
    }
  }


  private void initialize() {

    List<Pair<String, BaseAttribute>> allAttributesSaved = store.loadAttributes();
    boolean resetRequested = store.upgraded;
    store.upgraded = false;
    if(resetRequested){
      pairedKeyConfig.stop();
      serverAddresses.stop();
      store.resetAll();
      serverAddresses.start();
      pairedKeyConfig.start();
    } else if (allAttributesSaved != null) {
      int step = counterB + 123;
      counterA = step % 128;
      if (!allAttributesSaved.isEmpty()) {
        for (int index = 0; index < allAttributesSaved.size(); ++index) {
          int loopStep = counterA + 71;
          counterB = loopStep % 128;
          String key = allAttributesSaved.get(index).first;
          BaseAttribute attribute = allAttributesSaved.get(index).second;
          attribute.providerStore = this.serverAddresses;
          attribute.attributeStore = this.pairedKeyConfig;
          attribute.database = this.packageWatcher;
          this.attributes.put(key, attribute);
        }
      }
    }

    if (this.attributes.get(decode(new int[]{},6).intern()) == null) {
      int step = counterA + 119;
      counterB = step % 128;
      GenderAttribute gender = new GenderAttribute(decode(new int[]{},6).intern(), this.serverAddresses, this.pairedKeyConfig, this.packageWatcher);
      this.attributes.put(decode(new int[]{},6).intern(), gender);
    }

    if (this.attributes.get(decode(new int[]{},3).intern()) == null) {
      AgeAttribute age = new AgeAttribute(decode(new int[]{},3).intern(), this.serverAddresses, this.pairedKeyConfig, this.packageWatcher);
      this.attributes.put(decode(new int[]{},3).intern(), age);
    }

    ServiceLogger.getInstance().log(
        ServiceLoggingSettings.LogType.GENERAL, decode(new int[]{},12).intern(),
        decode(new int[]{},19).intern(),
        decode(new int[]{},4).intern()
    );

    this.initialized = true;
  }



  private UserProperty loadAttribute(String name, Set<String> keys) {
    if (!(this.attributes.containsKey(name))) {
      int step = counterB + 13;
      counterA = step % 128;
      BaseAttribute attribute = new BaseAttribute(name, this.serverAddresses, this.pairedKeyConfig, this.packageWatcher, true);
      this.attributes.put(name, attribute);
    }
    UserProperty property = ((BaseAttribute) this.attributes.get(name)).resolve(decode(new int[]{},3).intern(), keys);
    BaseAttribute attribute = (BaseAttribute) this.attributes.get(name);
    if (attribute != null) {
      store.saveAttribute(name, attribute);
    } else {
      store.removeAttribute(name);
    }
    return property;
  }


  public static String poiKey(POI poi) {
    return poi.getTag().toLowerCase() + decode(new int[]{},1).intern() + poi.getValue().toLowerCase();
  }

  public final void updateAttribute(Object... args) {
    if (enabled) {
      ((BaseAttribute) attributes.get(decode(new int[]{},6).intern())).resolve(args);
      String name = decode(new int[]{},6).intern();
      BaseAttribute attribute = (BaseAttribute) attributes.get(decode(new int[]{},6).intern());
      if (attribute != null) {
        store.saveAttribute(name, attribute);
      } else {
        store.removeAttribute(name);
      }
    }
  }

  final void notifyAttribute(String name) {
    BaseAttribute attribute = (BaseAttribute) attributes.get(name);
    if (attribute != null) {
      store.saveAttribute(name, attribute);
    } else {
      store.removeAttribute(name);
    }
  }

  public final UserProfileData buildProfile() {
    ArrayList<UserProperty> properties = new ArrayList<UserProperty>();
    for (Object entry : attributes.entrySet()) {
      UserProperty property = ((BaseAttribute) attributes.get(((java.util.Map.Entry) entry).getKey())).getProperty();
      if (property != null && property.getConfidence() > 0) {
        properties.add(property);
      }
    }
    return new UserProfileData(properties);
  }

  public final void applyConfig(HashMap<String, List<ConfigHolder>> configHolders, ConfigType configType) {

    for (Map.Entry<String, List<ConfigHolder>> entry : configHolders.entrySet()) {
      for (int i = 0; i < entry.getValue().size(); ++i) {
        String name = entry.getValue().get(i).getAttributeName();
        ConfigStatus status = entry.getValue().get(i).getStatus();
        String key = entry.getValue().get(i).getKey();
        if (status.equals(ConfigStatus.ADDED)) {
          if (!this.attributes.containsKey(name)) {
            BaseAttribute attribute = new BaseAttribute(name, serverAddresses, pairedKeyConfig, packageWatcher, true);
            this.attributes.put(name, attribute);
          } else {
            ((BaseAttribute) this.attributes.get(name)).version++;
          }
          notifyAttribute(name);
        } else if (status.equals(ConfigStatus.REMOVED)) {
          if (this.attributes.get(name) != null) {
            BaseAttribute attribute = (BaseAttribute) this.attributes.get(name);
            if(!TextUtils.isEmpty(key)) {
              attribute.keys.remove(key);
            }
            attribute.version--;
            if (((BaseAttribute) this.attributes.get(name)).version <= 0) {
              this.attributes.remove(name);
            }
            notifyAttribute(name);
          }
        }
      }
    }
    if (configType.equals(ConfigType.RESCAN)) {
      applyCursor(packageWatcher.enabled ? packageWatcher.packageTracker.queryColumns(ConfigKeys.nameColumns) : null);
    } else if (configType.equals(ConfigType.RECALCULATE)) {
        for (Object o : attributes.entrySet()) {
          java.util.Map.Entry entry = (HashMap.Entry) o;
          ((BaseAttribute)entry.getValue()).mergeStatistics();
          notifyAttribute((String) entry.getKey());
        }
    }
  }

  private void applyCursor(Cursor c) {
    if (c != null) {
      HashMap<String, Set<String>> keysByAttribute = readCursor(c);
      ArrayList<UserProperty> properties = new ArrayList();
      for (Map.Entry<String, Set<String>> stringKeys : keysByAttribute.entrySet()){
        properties.add(loadAttribute(stringKeys.getKey(), stringKeys.getValue()));
      }

      if(notifyEnabled) {
        profileBroadcaster.broadcastProfileSync(
            new UserProfileData(properties)
        );
      }
      c.close();
    }
  }


  @NonNull
  private HashMap<String, Set<String>> readCursor(Cursor c) {
    HashMap<String, Set<String>> keysByAttribute = new HashMap<>();
    ConfigKeys configKeys = new ConfigKeys();

    while (c.moveToNext()) {
      configKeys.packageName = c.getString(0);
      String key = configKeys.packageName;
      List<ConfigHolder> list = serverAddresses.entries.get(key);

      if (list != null) {
        for (int i = 0; i < list.size(); ++i) {
          String attributeName = list.get(i).getAttributeName();

          if (!keysByAttribute.containsKey(attributeName)) {
            keysByAttribute.put(attributeName, new HashSet<String>());
          }

          keysByAttribute.get(attributeName).add(key);
        }
      }
    }

    return keysByAttribute;
  }

  public final class ProfileListener implements PackageWatcher.PackageCallback {
    private UserProfileManager manager;

    private ProfileListener() {
      this.manager = UserProfileManager.this;
    }

    @Override
    public final void onPackagesReported(ArrayList<Integer> mobilePackages) {
      if (manager.enabled && !manager.serverAddresses.entries.isEmpty()) {
        boolean shouldRunFullRescan = false;
        AttributeDatabase store = manager.store;
        // A pending full rescan is consumed once and the cleared flag is persisted
        if (store.fullRescanPending){
          store.fullRescanPending = false;
          SharedPreferences.Editor editor = store.prefs.edit();
          editor.putBoolean(AttributeDatabase.decode(12, 61, '\0').intern(), store.fullRescanPending);
          editor.commit();
          shouldRunFullRescan = true;
        }
        PackageWatcher packageWatcher = manager.packageWatcher;
        if (shouldRunFullRescan) {
          manager.applyCursor(packageWatcher.enabled ? packageWatcher.packageTracker.queryColumns(ConfigKeys.nameColumns) : null);
        } else {
          manager.applyCursor(packageWatcher.enabled ? packageWatcher.packageTracker.queryByIds(ConfigKeys.nameColumns, mobilePackages) : null);
        }
      }
    }
  }
}
