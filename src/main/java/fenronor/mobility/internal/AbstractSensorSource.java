/*
 * Sensor-backed location sources share this base: start and stop both ask the subclass's
 * isAvailable, log a general message naming the provider from getProviderName, and return whether
 * the sensor is present. Subclasses build on these results and register or unregister their
 * listener only when the base call returns true. Log texts come from a private decoder that passes
 * two-char blocks through TeaDecipher with four fixed static keys.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import java.io.UnsupportedEncodingException;

public abstract class AbstractSensorSource implements LocationSource {

	@Override
	public boolean start(Value params) throws UnsupportedEncodingException {
		// The result mirrors isAvailable; the two branches differ only in the arguments given to
		// the logger.
		boolean started;

		if (isAvailable()) {
			started = true;
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, getProviderName(), decrypt("").intern());
		} else {
			started = false;
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decrypt("").intern(), getProviderName(), decrypt("").intern());
		}
		return started;
	}
	
	@Override
	public boolean stop() throws UnsupportedEncodingException {
		final boolean stopped;

		if (isAvailable()) {
			stopped = true;
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, getProviderName(), decrypt("").intern());
		} else {
			stopped = false;
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decrypt("").intern(), getProviderName(), decrypt("").intern());
		}
		return stopped;
	}

	/**
	 * Set once in the static block; decrypt hands them to TeaDecipher in the order E, B, D, A.
	 */
	private static char keyA,keyB,keyD,keyE;

	private static String decrypt(String encoded) {
	    char[] input = encoded.toCharArray();
	    char[] output = new char[input.length];
	    char[] block = new char[2];
	    // Reads input[i] and input[i + 1] on each pass, so the input needs an even length or the
	    // second read runs past the end.
	    for (int i = 0; i < input.length; i += 2) {
	        block[0] = input[i];
	        block[1] = input[i + 1];
	        TeaDecipher.decryptBlock(block, keyE, keyB, keyD, keyA);
	        output[i] = block[0];
	        output[i + 1] = block[1];
	    }
	    // the first decrypted char holds the length of the text
	    int length = output[0];
	    // The text starts after the length char: if output[0] is 5, the chars at positions 1 to 5
	    // are returned.
	    return new String(output, 1, length);
	}
	
	static
	{
	  keyA = '\u65fd';
	  keyE = '\ua3b7';
	  keyD = '\u3d4d';
	  keyB = '\u846d';
	}

}
