package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import fenronor.pd.service.userprofile.config.ConfigStatus;
import fenronor.pd.service.userprofile.config.ConfigType;
import fenronor.pd.service.util.ServerAddresses;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

// A downloaded config replaces the held one; each holder is marked added, unchanged or removed against it.
// The two real configs (ServerAddressesTask, PairedKeyConfigTask) name their JSON fields in hidden strings,
// so this one reads "key" and "name".
@RunWith(RobolectricTestRunner.class)
public class ResultListenerTest {

	static final class Holder implements ConfigHolder {
		final String name;
		String key;
		ConfigStatus status;

		Holder(String name) {
			this.name = name;
		}

		public void setKey(String s) {
			key = s;
		}

		public void setStatus(ConfigStatus s) {
			status = s;
		}

		public ConfigStatus getStatus() {
			return status;
		}

		public String getKey() {
			return key;
		}

		public String getAttributeName() {
			return name;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Holder && ((Holder) o).name.equals(name);
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}
	}

	static final class Config extends ResultListener {
		Config() {
			super(null, null, null, "test", true);
		}

		protected ConfigHolder parseEntry(JSONObject o) {
			return o.has("name") ? new Holder(o.optString("name")) : null;
		}

		protected String parseKey(JSONObject o) throws JSONException {
			return o.getString("key");
		}

		public ConfigType getConfigType() {
			return ConfigType.RESCAN;
		}

		protected ServerAddresses getServerAddresses() {
			return ServerAddresses.k;
		}
	}

	private static Holder held(ResultListener config, String key, int i) {
		return (Holder) config.entries.get(key).get(i);
	}

	@Test
	public void aDownloadIsDiffedAgainstTheHeldConfig() {
		Config config = new Config();
		String first = "[{\"key\":\"a\",\"name\":\"x\"},{\"key\":\"a\",\"name\":\"y\"},{\"key\":\"b\",\"name\":\"z\"},{\"key\":\"c\"}]";
		config.onResult(first);
		assertEquals(2, config.entries.size());
		Holder x = held(config, "a", 0), y = held(config, "a", 1), z = held(config, "b", 0);
		assertEquals(ConfigStatus.ADDED, x.status);
		assertEquals(ConfigStatus.ADDED, z.status);
		assertEquals("a", y.key);
		assertSame(y, config.lookup("a", "y"));
		assertNull(config.lookup("b", "y"));
		assertNull(config.lookup("c", "x"));

		// failed, empty and malformed downloads keep what is held
		for (String failed : new String[] { null, "", "{not json" }) {
			config.onResult(failed);
			assertSame(first, config.currentConfig);
			assertSame(z, held(config, "b", 0));
		}

		String second = "[{\"key\":\"a\",\"name\":\"x\"},{\"key\":\"d\",\"name\":\"w\"}]";
		config.onResult(second);
		assertEquals(second, config.currentConfig);
		List<ConfigHolder> a = config.entries.get("a");
		assertEquals(1, a.size());
		assertEquals(ConfigStatus.UNCHANGED, a.get(0).getStatus());
		assertEquals(ConfigStatus.ADDED, held(config, "d", 0).status);
		assertNull(config.entries.get("b"));
		assertEquals(ConfigStatus.REMOVED, y.status);
		assertEquals(ConfigStatus.REMOVED, z.status);
		assertEquals(ConfigStatus.ADDED, x.status);
	}
}
