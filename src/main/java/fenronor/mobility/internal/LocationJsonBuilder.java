/*
 * Reduces the locations stored for one provider in a LocationDatabase to a single estimated
 * position, returned as JSON from EstimateJson and tagged with an Algorithm value. Each public
 * method picks a provider and algorithm and passes the list to buildLocationJson. That method
 * picks its estimate by list size: it takes a single point as it is, averages two, takes the
 * second of three, and for more uses a per-axis winsorized mean. Each estimate is logged through
 * ServiceLogger before it is converted.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.wifistationary.LocationsProvider;
import fenronor.pd.service.wifistationary.algorithms.Algorithm;

import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public final class LocationJsonBuilder
{
	public static JSONObject buildProviderJson(LocationDatabase db)
	{
		return buildLocationJson(db.getLocations(LocationsProvider.b), Algorithm.a);
	}

	public static JSONObject buildEngineJson(LocationDatabase db)
	{
		return buildLocationJson(db.getLocations(LocationsProvider.e), Algorithm.e);
	}

	private static JSONObject buildLocationJson(ArrayList<Location> locationArray, Algorithm algorithm)
	{

		// An empty list yields null rather than JSON, so callers of both public methods must
		// handle a missing estimate.
		if (locationArray.isEmpty())
		{
			return null;
		}

		if (locationArray.size() == 1)
		{
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.a, decodeString(new int[] {}, 21).intern(), algorithm, decodeString(new int[] {}, 19).intern(), locationArray.size(),
					locationArray.get(0).getLatitude(), locationArray.get(0).getLongitude(), algorithm);
			return EstimateJson.toJson(locationArray.get(0).getLatitude(), locationArray.get(0).getLongitude(), algorithm);
		}
		if (locationArray.size() == 2)
		{
			double meanLatitude = EstimateJson.average(locationArray.get(0).getLatitude(), locationArray.get(1).getLatitude());
			double meanLongitude = EstimateJson.average(locationArray.get(0).getLongitude(), locationArray.get(1).getLongitude());
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.a, decodeString(new int[] {}, 21).intern(), algorithm, decodeString(new int[] {}, 19).intern(),
					locationArray.size(), meanLatitude, meanLongitude, algorithm);

			return EstimateJson.toJson(meanLatitude, meanLongitude, algorithm);
		}
		if (locationArray.size() == 3)
		{
			// With three locations the middle one is taken
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.a, decodeString(new int[] {}, 21).intern(), algorithm, decodeString(new int[] {}, 19).intern(),
					locationArray.size(), locationArray.get(1).getLatitude(), locationArray.get(1).getLongitude(), algorithm);
			return EstimateJson.toJson(locationArray.get(1).getLatitude(), locationArray.get(1).getLongitude(), algorithm);
		}

		if (locationArray.size() > 3)
		{
			double[] latitudes = new double[locationArray.size()];
			double[] longitudes = new double[locationArray.size()];
			for (int i = 0; i < locationArray.size(); i++)
			{
				latitudes[i] = locationArray.get(i).getLatitude();
				longitudes[i] = locationArray.get(i).getLongitude();
			}

			// Latitudes and longitudes are sorted separately, so the values kept on each axis can
			// come from different locations, and the result need not be any single input point.
			Arrays.sort(latitudes);
			Arrays.sort(longitudes);

			int startIdx, endIdx, middleWeight;

			// Example: 25 locations give middleWeight and startIdx 2 and endIdx 22, so 21 kept
			// values plus the values at 2 and 22 counted twice more make 25 terms; for 4 to 10
			// locations one value is cut at each end, e.g. 5 keeps indices 1 to 3 plus two extra
			// end terms.
			if (latitudes.length > 10)
			{
				middleWeight = latitudes.length / 10;
				startIdx = middleWeight;
				endIdx = latitudes.length - latitudes.length / 10 - 1;
			}
			else
			{
				startIdx = 1;
				endIdx = latitudes.length - 2;
				middleWeight = 1;
			}

			// Winsorized mean: the trimmed outer values are replaced by the outermost kept ones
			double middleLatitude = middleWeight * latitudes[startIdx];
			double middleLongitude = middleWeight * longitudes[startIdx];
			middleLatitude += middleWeight * latitudes[endIdx];
			middleLongitude += middleWeight * longitudes[endIdx];
			for (int i = startIdx; i <= endIdx; i++)
			{
				middleLatitude += latitudes[i];
				middleLongitude += longitudes[i];
			}
			// The summed terms always number exactly the list length, n - 2*(n/10) kept plus
			// 2*(n/10) weighted, so this division yields a true mean.
			middleLatitude /= latitudes.length;
			middleLongitude /= longitudes.length;
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.a, decodeString(new int[] {}, 21).intern(), algorithm, decodeString(new int[] {}, 19).intern(),
					latitudes.length, middleLatitude, middleLongitude, algorithm, decodeString(new int[] {}, 6).intern(), middleWeight, decodeString(new int[] {}, 11).intern(), startIdx,
					decodeString(new int[] {}, 9).intern(), endIdx);

			return EstimateJson.toJson(middleLatitude, middleLongitude, algorithm);

		}

		return null;
	}

	/**
	 * Key array that decodeString clones before each use.
	 */
	private static int s_fkn[] = new int[] {};

	/**
	 * Decodes an obfuscated string of the given length.
	 */
	private static String decodeString(final int[] data, final int plen)
	{
		// Each pair of ints in data becomes four chars, the high and low 16 bits of each int,
		// which BlockCipher.encryptBlock transforms in place with a clone of s_fkn. Because idx +
		// 1 is read, data must hold an even count of ints, and only the first plen chars are
		// returned.
		final int N = 4;
		int idx = 0;
		final char[] ilc = new char[N];
		final char[] olc = new char[data.length << 1];
		final int[] fkn = s_fkn.clone();
		while (idx < data.length)
		{
			ilc[0] = (char) (data[idx] >>> 16);
			ilc[1] = (char) data[idx];
			ilc[2] = (char) (data[idx + 1] >>> 16);
			ilc[3] = (char) (data[idx + 1]);

			BlockCipher.encryptBlock(ilc, fkn);
			olc[idx << 1] = ilc[0];
			olc[(idx << 1) + 1] = ilc[1];
			olc[(idx << 1) + 2] = ilc[2];
			olc[(idx << 1) + 3] = ilc[3];

			idx += 2;
		}
		return new String(olc, 0, plen);
	}

}
