package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.wifistationary.algorithms.Algorithm;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// holds the location database and the list of configured algorithms

public final class AlgorithmLoader {

	// a helper for the sqlite database
	public LocationDatabase db;

	// a list of processing algorithms
	public ArrayList algorithms;

	// constructor - to be initialized with a valid service
	public AlgorithmLoader(MobilityService context) {

		// database
		db = new LocationDatabase(context);
		algorithms = new ArrayList();

	}

	// replaces the algorithms with the ids listed in the given JSON text
	public final void loadAlgorithms(String jsonText) {

		try {
			JSONArray algs = new JSONObject(jsonText)
					.getJSONArray(decodeString(new int[] {}, "").intern());
			algorithms.clear();
			for (int i = 0; i < algs.length(); ++i) {

				int id = algs.getInt(i);

				algorithms.add(Algorithm.fromId(id));

			}
		} catch (JSONException e) {

		}

	}

	/**
	 * Counters updated while decoding strings
	 */
	public static int stepA = 0, stepB = 1;

	static private char[] keyTable = {

	};

	public static String decodeString(int[] control, String pair) {

		try {

			byte[] arr = pair.getBytes("ISO-8859-1");
			int off = control[0];
			int siz = control[1];
			int sub = control[2];
			int rot = control[3];
			char[] src = new char[siz];

			System.arraycopy(keyTable, off, src, 0, siz);

			char[] out;
			if (arr != null) {
				out = new char[siz];
				char prev = 0;
				for (int i = 0; i < siz; ++i) {
					if (arr[i] == 1) {
						stepB = (stepA + 11) % 128;
						out[i] = (char) ((src[i] << 1) + 1 - prev);
					} else
						out[i] = (char) ((src[i] << 1) - prev);
					prev = out[i];
				}
			} else
				out = src;

			if (rot > 0) {
				stepB = (stepA + 121) % 128;
				char temp[] = new char[siz];
				System.arraycopy(out, 0, temp, 0, siz);
				System.arraycopy(temp, 0, out, siz - rot, rot);
				System.arraycopy(temp, rot, out, 0, siz - rot);
			}

			char[] temp = new char[siz];
			for (int i = 0; i < siz; ++i) {
				stepB = (stepA + 9) % 128;
				temp[i] = out[siz - i - 1];
			}
			out = temp;

			if (sub > 0) {
				stepB = (stepA + 85) % 128;
				for (int i = 0; i < siz; ++i)
					out[i] -= control[2];
			}

			return new String(out);

		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}

	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * runs the drop statement of the database and creates its tables again.
	 */
	public final void resetDatabase() {

		SQLiteDatabase database = db.getWritableDatabase();
		database.execSQL(db.dropSql);
		db.onCreate(database);

	}

}
