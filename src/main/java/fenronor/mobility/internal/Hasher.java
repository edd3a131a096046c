/*
 * Signs a text message with a private key held in the class and returns the signature as Base64
 * text. The charset, algorithm names and key text are rebuilt at run time by decodeString from int
 * arrays. Failures are logged, and the affected method returns null.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.StringReader;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

final public class Hasher {
	private static int[] keyData = {};
	
	public static String sign(String message) {
	  String signature=null;
	    try {
	      byte[] data = message.getBytes(decodeString(new int[] { },5).intern());
	      Signature signer = Signature.getInstance(decodeString(new int[] { },13).intern());
	      signer.initSign(loadPrivateKey());
	      signer.update(data);
	      // URL_SAFE swaps + and / for - and _, NO_WRAP drops line breaks and NO_PADDING drops
	      // trailing '=' characters, so the signature can go into a URL unchanged.
	      signature = Base64.encodeToString(signer.sign(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	    } catch (Exception e) {
	    	ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR,decodeString(new int[] { },16).intern(),decodeString(new int[] { },25).intern());
	    }
	    return signature;
	}

	private static PrivateKey loadPrivateKey() {
	    PrivateKey key=null;
	    try {
		    StringBuilder builder = new StringBuilder();
		    // Appending line by line joins multi-line Base64 key text into one string before it is
		    // decoded.
		    BufferedReader reader = new BufferedReader(new StringReader(decodeString(new int[] { },848).intern()));
		    String line = null;
		    while ((line = reader.readLine()) != null) {
		      builder.append(line);
		    }
		    byte[] pkcs8EncodedBytes = Base64.decode(builder.toString(), Base64.NO_PADDING);
		    PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(pkcs8EncodedBytes);
		    KeyFactory factory = KeyFactory.getInstance(decodeString(new int[] { },3).intern());
		    key = factory.generatePrivate(spec);
	    } catch (Exception e) {
	    	ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR,decodeString(new int[] { },16).intern(),decodeString(new int[] { },22).intern());
	    }   
	    return key;
	}

	// STRING DECODE CODE
	private static String decodeString(int[] encoded, int len) {
		char[] buffer = new char[4];
		char[] decoded = new char[encoded.length << 1];
		// Cloned so the block routine works on its own array and the shared keyData stays the same
		// across calls.
		int[] k = keyData.clone();
		int i = 0;
		while (i < encoded.length) {
			// Each int carries two chars, high 16 bits first, and two ints make one four-char
			// block, so the encoded array needs an even length.
			buffer[0] = (char) (encoded[i]  >>> 16);
			buffer[1] = (char) encoded[i];
			buffer[2] = (char) (encoded[i + 1] >>> 16);
			buffer[3] = (char) encoded[i + 1];
			BlockCipher.encryptBlock(buffer, k);
			decoded[i << 1] = buffer[0];
			decoded[(i << 1) + 1] = buffer[1];
			decoded[(i << 1) + 2] = buffer[2];
			decoded[(i << 1) + 3] = buffer[3];
			i += 2;
		}
		// The buffer holds two chars per int; len keeps only the real characters, e.g. 4 ints give
		// 8 chars and len 5 keeps the first 5.
		return new String(decoded, 0, len);
	}
// END STRING DECODE CODE
}
