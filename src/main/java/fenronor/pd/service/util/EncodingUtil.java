/*
 * Encodes a string by XOR-ing its default-charset bytes with 6, Base64-encoding the result and
 * trimming it. It then applies nine regex substitutions in sequence, whose patterns and
 * replacements decodeChars rebuilds from adjacent slices of one char table.
 */
package fenronor.pd.service.util;

import fenronor.mobility.internal.Base64Encoder;

public class EncodingUtil {
	
	public static String encodeString(String s){
		String result = null;
		// Encode by XOR-ing every byte with 6, then Base64
		try{
			byte[] input = s.getBytes();
			byte[] output = new byte[input.length];
			int i = 0;
			for(byte b: input){
				// For example, 'A' (0x41) XOR 0x06 gives 0x47, which is 'G'; applying the same XOR
				// again restores the byte.
				output[i++] = (byte)(b ^ 0x06);
			}
			result = new String(Base64Encoder.encode(output)).trim();
		}
		catch(Exception e){
		}
		
		// replaceAll treats each first argument as a regex, and the calls run left to right, so
		// each later substitution sees the output of the earlier ones.
		return result.replaceAll(decodeChars(1, 0, (char)0x27c6).intern(), decodeChars(3, 1, (char)0xa2bc).intern()).
				replaceAll(decodeChars(1, 4, (char)0x0).intern(), decodeChars(3, 5, (char)0x3856).intern()).
				replaceAll(decodeChars(1, 8, (char)0xc96f).intern(), decodeChars(3, 9, (char)0x0).intern()).
				replaceAll(decodeChars(2, 12, (char)0x0).intern(), decodeChars(3, 14, (char)0x67dd).intern()).
				replaceAll(decodeChars(1, 17, (char)0xd466).intern(), decodeChars(3, 18, (char)0xad81).intern()).
				replaceAll(decodeChars(1, 21, (char)0x0).intern(), decodeChars(3, 22, (char)0x0).intern()).
				replaceAll(decodeChars(1, 25, (char)0x78ca).intern(), decodeChars(3, 26, (char)0x0).intern()).
				replaceAll(decodeChars(1, 29, (char)0x617f).intern(), decodeChars(3, 30, (char)0xbe78).intern()).
				replaceAll(decodeChars(1, 33, (char)0x0470).intern(), decodeChars(1, 34, (char)0x1a40).intern());
	}
	
	private static long xorKey = -7670889423902253641L;
	private static char[] encodedChars = new char[] {};
	
	private static String decodeChars(int len, int offset, char start){
		char[] data = new char[len];
		int i2 = 0;
		while (i2 < len){
			// Each char is XORed with i2*xorKey truncated to 16 bits and with start; for i2 = 0
			// the key term is zero, so only start applies.
			data[i2] = (char) (encodedChars[offset + i2] ^ (i2 * xorKey) ^ start);
			i2++;
		}
		
		return new String(data);
	}
}
