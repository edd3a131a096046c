/*
 * Concrete pressure source: AbstractTypedSensorSource supplies the barometer lookup and the
 * listener handling, and this class only adds getProviderName. The name is decoded by splitting
 * the ciphertext into two-char blocks for TeaDecipher with fixed static keys, then reading the
 * text length from the first decoded char.
 */
package fenronor.mobility.internal;

import android.hardware.SensorManager;

public final class PressureSensorSource extends AbstractTypedSensorSource {
	public PressureSensorSource(SensorManager sensorManager, BarometerSensor listenerRegistry) {
		super(sensorManager, listenerRegistry);
	}

	@Override
	public final String getProviderName() {
		return decrypt("").intern();
	}
	private static char keyD,keyA,keyB,keyE;

	private static String decrypt(String encoded) {
	    char[] input = encoded.toCharArray();
	    char[] output = new char[input.length];
	    char[] block = new char[2];
	    for (int i = 0; i < input.length; i += 2) {
	        block[0] = input[i];
	        block[1] = input[i + 1];
	        // Keys go in the order D, B, E, A and are set once in the static block below.
	        TeaDecipher.decryptBlock(block, keyD, keyB, keyE, keyA);
	        output[i] = block[0];
	        output[i + 1] = block[1];
	    }
	    // the first decrypted char holds the length of the text
	    int length = output[0];
	    return new String(output, 1, length);
	}
	
	static
	{
	  keyA = '\u3507';
	  keyD = '\uc350';
	  keyE = '\u30f2';
	  keyB = '\u2fa7';
	}
}
