package fenronor.mobility.internal;

import fenronor.pd.service.api.poi.EmptyPoi;
import fenronor.pd.service.api.poi.POI;

import android.util.Pair;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A POI paired with a weight, plus the selection of the best weighted POI
 * out of a map of POIs and their weight samples.
 */
public final class WeightedPoi {

	/** encoded character table read by {@link #decodeString(byte, int, int)} */
	private static byte[] encoded = {};

	private static int lengthBias = 11;

	private static int charBase = 897217899;

	private static int indexBase = -392741487;

	/** this is the poi */
	POI poi;

	/** this is the weight */
	float score;

	/** list kept alongside the weighted POI */
	LinkedList samples = new LinkedList();

	/**
	 * Instantiates a new weighted poi.
	 * 
	 * @param poi
	 *            the poi
	 * @param weight
	 *            the weight
	 */
	public WeightedPoi(POI poi, float weight) {

		if (poi == null) {
			poi = new EmptyPoi();
			weight = 1;
		}

		this.poi = poi;
		this.score = weight;
	}

	/**
	 * Pick best poi.
	 * 
	 * @param weightsByPoi
	 *            the weight samples of each poi
	 * @return the pair
	 */
	static Pair pickBestPoi(HashMap weightsByPoi) {

		POI bestPoi = null;
		float bestWeight = 0;
		float emptyPoiWeight = 0;

		for (Map.Entry<POI, List<Float>> entry : (Set<Map.Entry<POI, List<Float>>>) weightsByPoi.entrySet()) {

			float sum = 0;
			for (float f : entry.getValue()) {
				sum += f;
			}
			float aveWeight = sum / entry.getValue().size();

			// compute the boost factor
			float boost = 0;
			switch (entry.getValue().size()) {
			case 1:
				boost = 0.8F;
				break;
			case 2:
				boost = 0.9F;
				break;

			default:
				boost = 1;
				break;
			}

			aveWeight = aveWeight * boost;

			// on equal weight the POI with the lower id wins
			if (aveWeight == bestWeight && !entry.getKey().isEmptyPoi()) {

				if (bestPoi != null && bestPoi.getId() > entry.getKey().getId()) {
					bestPoi = entry.getKey();
					bestWeight = aveWeight;
				}

			}

			if (aveWeight > bestWeight && !entry.getKey().isEmptyPoi()) {
				bestPoi = entry.getKey();
				bestWeight = aveWeight;
			}

			// remember the weight of the last empty POI
			if (entry.getKey().isEmptyPoi()) {
				emptyPoiWeight = aveWeight;
			}

		}

		// we have no POI, then we must return empty POI
		if (bestPoi == null) {
			bestPoi = new EmptyPoi();

			if (emptyPoiWeight > 0) {
				bestWeight = emptyPoiWeight;
			} else {
				bestWeight = 1;
			}

		}

		return new Pair(bestPoi, bestWeight);
	}

	/**
	 * Decodes a string from the encoded character table.
	 */
	static String decodeString(byte key, int offset, int seed) {
		StringBuilder builder = new StringBuilder();
		int length = lengthBias - 12;
		boolean useTable = length == -1;
		if (useTable) {
			length = (byte) (encoded[indexBase + offset] + lengthBias);
		}
		if (length > 0) {
			int index = indexBase + (offset + length - 2) + (useTable ? 1 : 0);
			char c = (char) (charBase + seed);
			builder.append(c);
			for (int n = 1; n < length; n++) {
				c = (char) ((encoded[index] ^ key) + c);
				index--;
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * The Class Sample.
	 */
	static final class Sample {

		/** encoded character table read by {@link #separator()} */
		private static byte[] encoded = {-31};

		private static int lengthBias = 32;

		private static int charBase = 1649429732;

		private static int indexBase = 798470400;

		private static int phase = 0;

		private static int turn = 1;

		/** The poi. */
		POI poi;

		/** The timestamp. */
		long timestamp;

		/** The weight. */
		float weight;

		/**
		 * Decodes the text placed between id and weight in {@link #toString()}.
		 */
		private static String separator() {
			StringBuilder builder = new StringBuilder();
			int length = lengthBias - 33;
			boolean useTable = length == -1;
			if (useTable) {
				turn = (phase + 19) % 128;
				length = (byte) (encoded[indexBase - 798470400] + lengthBias);
			}
			if (length > 0) {
				int index = indexBase + (length - 798470400 - 2);
				if (useTable) {
					phase = (turn + 27) % 128;
					index++;
				}
				char c = (char) (-1649429700 + charBase);
				builder.append(c);
				for (int n = 1; n < length; n++) {
					phase = (turn + 33) % 128;
					c = (char) (((byte) (encoded[index] + 50) ^ 0xd) + c);
					index--;
					builder.append(c);
				}
			}
			return builder.toString();
		}

		/**
		 * Instantiates a new sample.
		 * 
		 * @param poi
		 *            the poi
		 * @param timestamp
		 *            the timestamp
		 * @param weight
		 *            the weight
		 */
		public Sample(final POI poi, final long timestamp,
				final float weight) {

			this.poi = poi;
			this.timestamp = timestamp;
			this.weight = weight;
		}

		@Override
		public final String toString() {

			return poi.getId() + separator().intern() + weight;
		}

	}
}
