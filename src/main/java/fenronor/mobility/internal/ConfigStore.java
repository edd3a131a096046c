package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public final class ConfigStore {

	public Properties properties = new Properties();
	
	public int getInt(String name, int defaultValue) {
		String val = this.properties.getProperty(name);
		val = ((val == null) ? (Integer.toString(defaultValue)) : val);
		try {
			defaultValue = Integer.parseInt(val);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	public long getLong(String name, long defaultValue) {
		String val = this.properties.getProperty(name);
		val = ((val == null) ? (Long.toString(defaultValue)) : val);
		try {
			defaultValue = Long.parseLong(val);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	public String getString(String name, String defaultValue) {
		return this.properties.getProperty(name) == null ? defaultValue
				: this.properties.getProperty(name);
	}

	public Float getFloat(String name, float defaultValue) {
		String val = this.properties.getProperty(name);
		val = ((val == null) ? (Float.toString(defaultValue)) : val);
		try {
			defaultValue = Float.parseFloat(val);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	public Double getDouble(String name, double defaultValue) {
		String val = this.properties.getProperty(name);
		val = ((val == null) ? (Double.toString(defaultValue)) : val);
		try {
			defaultValue = Double.parseDouble(val);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	public boolean getBoolean(String name, boolean defaultValue) {
		String val = this.properties.getProperty(name);
		val = ((val == null) ? (Boolean.toString(defaultValue)) : val);
		try {
			defaultValue = Boolean.parseBoolean(val);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	public boolean getFlag(String name) {
		return Boolean.valueOf(this.properties.getProperty(name)).booleanValue();
	}
	
	public Serializable getSerializable(String name) {
		Serializable result = null;
		String entry = ((this.properties.getProperty(name) == null) ? null
				: this.properties.getProperty(name));
		if (entry != null) {
			byte[] bytes = null;
			try {
				bytes = Base64.decode(entry, Base64.DEFAULT);
			} catch (Exception e) {
				ServiceLogger.getInstance().log(
						ServiceLoggingSettings.LogType.GENERAL, decrypt("")
								.intern() + name, e.getMessage());
				return null;
			}
			modCounter = (modBase + 75) % 128;
			ByteArrayInputStream bis = null;
			ObjectInputStream in = null;
			try {
				bis = new ByteArrayInputStream(bytes);
				in = new ObjectInputStream(bis);
				result = (Serializable) in.readObject();
			} catch (Exception e) {
				ServiceLogger.getInstance().log(
						ServiceLoggingSettings.LogType.GENERAL, decrypt("")
								.intern() + name, e.getMessage());
				if (in != null)
					modBase = (modCounter + 115) % 128;
				result = null;
			} finally {
				try {
					if (bis != null)
						bis.close();
					if (in != null)
						in.close();
				} catch (Exception ex) {
					ServiceLogger.getInstance().log(
							ServiceLoggingSettings.LogType.GENERAL, decrypt("")
									.intern() + name, ex.getMessage());
				}
			}
		}
		return result;
	}

	public boolean save(MobilityService service) {
		try {
			FileOutputStream fos = service.openFileOutput(decrypt("").intern(),
					Context.MODE_PRIVATE);
			try {
				this.properties.store(fos, "");
				ServiceLogger.getInstance().log(
						ServiceLoggingSettings.LogType.GENERAL, decrypt("")
								.intern());
			} finally {
				fos.close();
			}
			modCounter = (modBase + 55) % 128;
			return true;
		} catch (UnsupportedEncodingException e) {
			return false;
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	public void load(MobilityService service) {
		try {
			FileInputStream fis = service.openFileInput(decrypt("").intern());
			try {
				this.properties.load(fis);
			} catch (IOException e) {
				service.deleteFile(decrypt("").intern());
			} catch (Exception e) {
			}
			finally {
				if (fis != null)
					try {
						fis.close();
					} catch (IOException ignored) {
					}
			}
		} catch (Exception ignored) {
		}
	}

	public static boolean exists(MobilityService service) {
		File file = service
				.getFileStreamPath(decrypt("").intern());
		if (file != null) {
			modCounter = (modBase + 65) % 128;
		}
		return ((file != null) && (file.exists()));
	}

	private static long key = 8889857636846319492L;

	private static int modBase = 0;

	private static int modCounter = 1;

	private ConfigStore() {
	}

	/**
	 * Decodes an obfuscated string literal.
	 */
	public static String decrypt(String s) {
		char[] bs = s.toCharArray();
		// decode
		bs = CharPermuter.permute(key, bs);

		for (int i = 4; i < bs.length; i++) {
			modCounter = (modBase + 105) % 128;
			int val = (i - 4) * (int) key;
			bs[i] = (char) (bs[i] ^ bs[i % 4] ^ val);
		}
		s = new String(bs, 4, bs.length - 4);
		return s;
	}

	private static ConfigStore instance = null;

	public static ConfigStore getInstance() {
		if (instance == null) {
			instance = new ConfigStore();
		}

		return instance;
	}
}
