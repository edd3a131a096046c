package fenronor.mobility.internal;

import fenronor.pd.service.util.EncodingUtil;

import java.sql.Timestamp;

public final class ReportTask implements Runnable {
	private String host;
	private String key;

	public String id;

	public ReportTask(String host, String key) {
		this.host = host;
		this.key = key;
	}

	@Override
	public final void run() {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		decode((byte) 24, "", 31).intern();
		String checksum = decode((byte) 6, "", 5).intern() + this.host
				+ decode((byte) 60, "", 9).intern() + this.key
				+ decode((byte) 102, "", 6).intern() + this.id
				+ decode((byte) 74, "", 11).intern() + this.key
				+ decode((byte) 37, "", 12).intern() + now.toString();
		EncodingUtil.encodeString(checksum.trim());
	}

	private static char radix = '\005';

	private static char[] alphabet = { };

	// Decodes character pairs through a radix x radix lookup table; equal pairs
	// and an odd trailing character are only shifted back by the key.
	private static String decode(byte key, String data, int length) {
		char[] charArray = data.toCharArray();
		char[] chars = alphabet;
		char radix = ReportTask.radix;
		char[] result = new char[length];

		if (length % 2 != 0) {
			length--;
			result[length] = (char) (charArray[length] - key);
		}

		if (length > 1) {
			for (int i = 0; i < length; i += 2) {
				char a = charArray[i];
				char b = charArray[i + 1];

				if (a == b) {
					result[i] = (char) (a - key);
					result[i + 1] = (char) (b - key);
					continue;
				}

				int y1 = a / radix;
				int x1 = a % radix;
				int y2 = b / radix;
				int x2 = b % radix;

				if (x1 == x2) {
					int c = (y1 + radix - 1) % radix;
					int d = (y2 + radix - 1) % radix;
					result[i] = chars[c * radix + x1];
					result[i + 1] = chars[d * radix + x2];
				} else if (y1 != y2) {
					result[i] = chars[y1 * radix + x2];
					result[i + 1] = chars[x1 + y2 * radix];
				} else {
					int c = (x1 + radix - 1) % radix;
					int d = (x2 + radix - 1) % radix;
					result[i] = chars[c + y1 * radix];
					result[i + 1] = chars[d + y2 * radix];
				}
			}
		}

		return new String(result);
	}
}
