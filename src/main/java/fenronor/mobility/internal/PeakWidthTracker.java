/*
 * Measures peaks and valleys in a sampled signal. keys holds the heights and values holds the
 * coordinates at which widths are read. setData loads both arrays into static fields, so every
 * instance shares them. The index lists (upIndices, downIndices, sortedIndices) and
 * upPeakValues/downPeakValues must be filled first. Then computeBounds runs for each direction
 * with reversed both true and false, to fill the forward and Rev bound lists. After that
 * computeUpWidths, computeDownWidths and computeDeltas turn the bounds into widths at half height
 * and into height differences.
 */
package fenronor.mobility.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PeakWidthTracker {
	/**
	 * Static and shared by all instances: setData on any instance replaces the data every instance
	 * reads.
	 */
	static double[] keys;
	private static double[] values;
	private static byte[] encodedMessage = {};
	private static int lengthSeed = 62;
	private static int charSeed = 290983595;
	private static int offsetSeed = 216501383;
	double[] buffer = null;
	int count;
	/**
	 * Raw lists: the index lists hold Integer sample indices, and the bound, width, delta and
	 * value lists hold Integers or Doubles as filled below.
	 */
	ArrayList upIndices = new ArrayList();
	ArrayList downIndices = new ArrayList();
	ArrayList sortedIndices = new ArrayList();
	ArrayList upLowBounds = new ArrayList();
	ArrayList upLowBoundsRev = new ArrayList();
	ArrayList downLowBounds = new ArrayList();
	ArrayList downLowBoundsRev = new ArrayList();
	ArrayList upHighBounds = new ArrayList();
	ArrayList upHighBoundsRev = new ArrayList();
	ArrayList downHighBounds = new ArrayList();
	ArrayList downHighBoundsRev = new ArrayList();
	ArrayList upPeakValues = new ArrayList();
	ArrayList downPeakValues = new ArrayList();
	ArrayList upDeltas = new ArrayList();
	ArrayList downDeltas = new ArrayList();
	ArrayList upWidths = new ArrayList();
	ArrayList downWidths = new ArrayList();
	ArrayList upValues = new ArrayList();
	ArrayList downValues = new ArrayList();
	ArrayList upSecondaryValues = new ArrayList();
	ArrayList downSecondaryValues = new ArrayList();

	/**
	 * Also empties every list. The width and delta methods insert with add(i, x), which shifts
	 * stale entries instead of replacing them, so lists must be empty before a new run.
	 */
	final void initBuffers() {
		this.buffer = new double[13];
		this.clearLists();
	}

	protected final void clearLists() {
		this.upIndices.clear();
		this.downIndices.clear();
		this.sortedIndices.clear();
		this.downLowBounds.clear();
		this.downLowBoundsRev.clear();
		this.upLowBounds.clear();
		this.upLowBoundsRev.clear();
		this.upHighBounds.clear();
		this.upHighBoundsRev.clear();
		this.downHighBounds.clear();
		this.downHighBoundsRev.clear();
		this.upDeltas.clear();
		this.downDeltas.clear();
		this.upPeakValues.clear();
		this.downPeakValues.clear();
		this.upWidths.clear();
		this.downWidths.clear();
		this.upValues.clear();
		this.downValues.clear();
		this.upSecondaryValues.clear();
		this.downSecondaryValues.clear();
	}

	// Builds the error message text from the encoded table, one delta per character.
	private static String decodeMessage() {
		StringBuilder builder = new StringBuilder();
		int length = lengthSeed - 10;
		boolean wrapped = length == -1;
		if (wrapped) {
			length = (byte) (encodedMessage[offsetSeed - 216501383] + lengthSeed);
		}
		if (length > 0) {
			int index = length - 216501383 - 2 + offsetSeed + (wrapped ? 1 : 0);
			char c = (char) (-290983515 + charSeed);
			builder.append(c);
			for (int n = 1; n < length; n++) {
				c = (char) (encodedMessage[index] + c);
				index--;
				builder.append(c);
			}
		}
		return builder.toString();
	}

	public PeakWidthTracker() {
	}

	/**
	 * Both arrays are cloned, so later changes by the caller do not affect results. values is
	 * indexed with the same indices as keys, so it must be at least as long as keys.
	 */
	public final void setData(final double[] newValues, final double[] newKeys) {
		PeakWidthTracker.keys = newKeys.clone();
		PeakWidthTracker.values = newValues.clone();
		this.count = PeakWidthTracker.keys.length;
	}

	/**
	 * Each element is cast to Integer, so only index lists can be copied; a Double element throws
	 * ClassCastException. The copy lets computeBounds reverse lists without touching the fields.
	 */
	private static ArrayList copyList(final ArrayList arr) {
		final ArrayList list = new ArrayList(arr.size());

		for (Object integer : arr) {
			list.add((Integer) integer);
		}

		return list;
	}

	/**
	 * Counts Double elements strictly above the threshold: for [0.2, 0.5, 0.9] and 0.5 the result
	 * is 1.
	 */
	static int countAbove(
			final ArrayList values,
			final double threshold) {
		int count = 0;
		for (Object val : values) {
			if ((Double) val > threshold) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The lists pair up by position and must be the same size. With keys {1.0, 3.0, 2.0}, left [0,
	 * 2] and right [1, 1], the result is [3.0, 3.0].
	 */
	static ArrayList pairwiseMaxKeys(ArrayList leftIndices, ArrayList rightIndices) {
		if (leftIndices.size() != rightIndices.size())
			throw new IllegalArgumentException(decodeMessage().intern());

		ArrayList out = new ArrayList(leftIndices.size());
		for (int i = 0; i < leftIndices.size(); i++) {
			Double left = PeakWidthTracker.keys[((Integer) leftIndices.get(i))];
			Double right = PeakWidthTracker.keys[((Integer) rightIndices.get(i))];
			out.add(Math.max(left, right));
		}
		return out;
	}


	/**
	 * Same pairing as pairwiseMaxKeys but keeps the smaller key: the same example gives [1.0,
	 * 2.0].
	 */
	static ArrayList pairwiseMinKeys(ArrayList leftIndices, ArrayList rightIndices) {
		if (leftIndices.size() != rightIndices.size())
			throw new IllegalArgumentException(
					PeakWidthTracker.decodeMessage().intern());

		ArrayList out = new ArrayList(leftIndices.size());
		for (int i = 0; i < leftIndices.size(); i++) {
			Double left = PeakWidthTracker.keys[((Integer) leftIndices.get(i))];
			Double right = PeakWidthTracker.keys[((Integer) rightIndices.get(i))];
			out.add(Math.min(left, right));
		}
		return out;
	}

	// Walks the sorted indices with a monotonic stack, recording for each bound
	// the index of the lowest value seen since the last higher value.
	final void computeBounds(boolean reversed, boolean isUp) {
		// Copies are taken so that reversing them leaves the fields unchanged.
		ArrayList bounds = !isUp ? PeakWidthTracker.copyList(this.downIndices) : PeakWidthTracker.copyList(this.upIndices);
		ArrayList allIndices = PeakWidthTracker.copyList(this.sortedIndices);
		// With reversed false the walk runs from the last sample back to the first.
		if (!reversed) {
			Collections.reverse(bounds);
			Collections.reverse(allIndices);
		}
		ArrayList lowBounds = new ArrayList();
		ArrayList highBounds = new ArrayList();
		List stackValues = new ArrayList();
		List stackMins = new ArrayList();
		List stackMinIndices = new ArrayList();
		double num = -Double.MAX_VALUE;
		int minIndex = 0;
		int sortedIdx = 0;
		int lowerIdx = 0;
		int top = -1;
		int boundIdx = 0;
		// Every bound index must appear in sortedIndices in the same relative order; otherwise
		// sortedIdx runs past the end and get throws.
		while (lowerIdx < bounds.size()) {
			if (!allIndices.get(sortedIdx).equals(bounds.get(boundIdx))) {
				double _num = PeakWidthTracker.keys[(((Integer) allIndices.get(sortedIdx)))];
				// In down mode heights are negated, so valleys are handled exactly like peaks.
				if (!isUp) {
					_num = -_num;
				}
				// A sample that is not a bound drops stack entries whose recorded minimum is above
				// it, then becomes the running minimum candidate.
				while ((top >= 0) && ((Double) stackMins.get(top)) > _num) {
					top -= 1;
				}
				minIndex = ((Integer) allIndices.get(sortedIdx));
				num = _num;
				sortedIdx += 1;
			} else {
				double value = PeakWidthTracker.keys[(((Integer) allIndices.get(sortedIdx)))];
				if (!isUp) {
					value = -value;
				}
				// Stack entries with a strictly lower peak are popped, and their minima are folded
				// into num and minIndex.
				while ((top >= 0) && ((Double) stackValues.get(top)) < value) {
					if ((Double) stackMins.get(top) < num) {
						num = (Double) stackMins.get(top);
						minIndex = (Integer) stackMinIndices.get(top);
					}
					top -= 1;
				}
				int peakMinIndex = minIndex;
				// Entries of equal height are popped next. Their minima go to peakMinIndex only,
				// so the high bound stays the minimum found before the equal peaks.
				while ((top >= 0) && ((Double) stackValues.get(top)) <= value) {
					if ((Double) stackMins.get(top) < num) {
						num = (Double) stackMins.get(top);
						peakMinIndex = (Integer) stackMinIndices.get(top);
					}
					top -= 1;
				}
				top += 1;
				stackValues.add(top, value);
				stackMins.add(top, num);
				stackMinIndices.add(top, peakMinIndex);
				// Each bound reached records the low bound (peakMinIndex) and the high bound
				// (minIndex) at its position.
				if (((Integer) allIndices.get(sortedIdx)).equals(bounds.get(lowerIdx))) {
					lowBounds.add(lowerIdx, peakMinIndex);
					highBounds.add(lowerIdx, minIndex);
					lowerIdx += 1;
				}
				boundIdx += 1;
				sortedIdx += 1;
				minIndex = peakMinIndex;
			}
		}
		// reversed true fills the plain lists and false fills the Rev lists. The Rev lists are
		// reversed back, so entry i still matches upIndices or downIndices entry i.
		if (isUp) {
			if (reversed) {
				this.upLowBounds = PeakWidthTracker.copyList(lowBounds);
				this.upHighBounds = PeakWidthTracker.copyList(highBounds);
			} else {
				this.upLowBoundsRev = PeakWidthTracker.copyList(lowBounds);
				this.upHighBoundsRev = PeakWidthTracker.copyList(highBounds);
				Collections.reverse(this.upLowBoundsRev);
				Collections.reverse(this.upHighBoundsRev);
			}
		} else {
			if (reversed) {
				this.downLowBounds = PeakWidthTracker.copyList(lowBounds);
				this.downHighBounds = PeakWidthTracker.copyList(highBounds);
			} else {
				this.downLowBoundsRev = PeakWidthTracker.copyList(lowBounds);
				this.downHighBoundsRev = PeakWidthTracker.copyList(highBounds);
				Collections.reverse(this.downLowBoundsRev);
				Collections.reverse(this.downHighBoundsRev);
			}
		}
	}


	/**
	 * Half height is the mean of the peak's key and upPeakValues entry i. The walk goes left until
	 * a key is no longer above it, stopping at upHighBounds entry i. For keys {0,2,4,2,0}, values
	 * {0,1,2,3,4}, peak 2 and reference 0, half height is 2. The left crossing interpolates to
	 * value 1 and the right crossing to 3, so the width is 2.
	 */
	final void computeUpWidths() {
		int i = 0;
		for ( ; i < this.upIndices.size(); i++) {

			int centroid = ((Integer) this.upIndices.get(i));
			double key0 = PeakWidthTracker.keys[centroid];
			double key1 = (Double) this.upPeakValues.get(i);
			double avg = (key0 + key1) / 2;

			int high = ((Integer) this.upHighBounds.get(i));
			int start0 = centroid;

			while ((start0 >= high) && (PeakWidthTracker.keys[start0] > avg)) {
				start0--;
			}

			double t0 = 0;
			// If the walk passed the bound without a crossing, the bound's coordinate is used;
			// otherwise values is linearly interpolated between start0 and start0+1.
			if (start0 < high) {
				t0 = PeakWidthTracker.values[high];
			} else {
				double leftV = PeakWidthTracker.values[start0];
				double rightV = PeakWidthTracker.values[(start0+1)];
				t0 = leftV + (rightV - leftV)*(0.5*(key0 + key1) - PeakWidthTracker.keys[start0])/(PeakWidthTracker.keys[(start0+(1))] - PeakWidthTracker.keys[start0]);
			}


			int start_1 = centroid;

			// The right walk is limited by upHighBoundsRev entry i, and it interpolates between
			// start_1 and the sample before it.
			high = ((Integer) this.upHighBoundsRev.get(i));
			while ((start_1 <= high) && (PeakWidthTracker.keys[start_1] > avg)) {
				start_1++;
			}

			double t1 = 0;
			if (start_1 <= high) {
				double leftV = PeakWidthTracker.values[start_1];
				double rightV = PeakWidthTracker.values[(start_1-1)];
				t1 = leftV + (0.5*(key0 + key1) - PeakWidthTracker.keys[start_1])*(rightV - leftV)/(PeakWidthTracker.keys[(start_1-(1))] - PeakWidthTracker.keys[start_1]);
			} else {
				t1 = PeakWidthTracker.values[high];
			}

			key0 = t1 - t0;
			this.upWidths.add(i, key0);
		}
	}

	/**
	 * Mirrors computeUpWidths for valleys: walks while keys are below the half height and uses
	 * downHighBounds and downHighBoundsRev as limits.
	 */
	final void computeDownWidths() {
		int i = 0;
		for ( ; i < this.downIndices.size(); i++) {

			int index = ((Integer) this.downIndices.get(i));
			double key0 = PeakWidthTracker.keys[index];
			double key1 = (Double) this.downPeakValues.get(i);
			double peakHeight = (key0 + key1) / 2;

			int lastIndex = ((Integer) this.downHighBounds.get(i));
			int start0 = index;

			while ((start0 >= lastIndex) && (PeakWidthTracker.keys[start0] < peakHeight)) {
				start0--;
			}

			double t0 = 0;
			if (start0 < lastIndex) {
				t0 = PeakWidthTracker.values[lastIndex];
			} else {
				double leftV = PeakWidthTracker.values[start0];
				double rightV = PeakWidthTracker.values[(start0+1)];
				t0 = leftV + (rightV - leftV)*(0.5*(key0 + key1) - PeakWidthTracker.keys[start0])/(PeakWidthTracker.keys[(start0+(1))] - PeakWidthTracker.keys[start0]);
			}


			int start_1 = index;

			lastIndex = ((Integer) this.downHighBoundsRev.get(i));
			while ((start_1 <= lastIndex) && (PeakWidthTracker.keys[start_1] < peakHeight)) {
				start_1++;
			}

			double t1 = 0;
			if (start_1 <= lastIndex) {
				double leftV = PeakWidthTracker.values[start_1];
				double rightV = PeakWidthTracker.values[(start_1-1)];
				t1 = leftV + (0.5*(key0 + key1) - PeakWidthTracker.keys[start_1])*(rightV - leftV)/(PeakWidthTracker.keys[(start_1-(1))] - PeakWidthTracker.keys[start_1]);
			} else {
				t1 = PeakWidthTracker.values[lastIndex];
			}

			double diff = t1 - t0;
			this.downWidths.add(i, diff);
		}
	}

	/**
	 * Up deltas are key minus peak value and down deltas are peak value minus key. Each also
	 * stores the sample's key and value at the same position i.
	 */
	final void computeDeltas() {
		int i = 0;
		while (i < this.upIndices.size()) {

			double key = PeakWidthTracker.keys[(((Integer) this.upIndices.get(i)))];
			double value = PeakWidthTracker.values[(((Integer) this.upIndices.get(i)))];
			double peakValue = (Double) this.upPeakValues.get(i);
			double diff = key - peakValue;
			this.upValues.add(i, key);
			this.upSecondaryValues.add(i, value);
			this.upDeltas.add(i, diff);
			i++;
		}

		i = 0;

		while (i < this.downIndices.size()) {
			double key = PeakWidthTracker.keys[(((Integer) this.downIndices.get(i)))];
			double value = PeakWidthTracker.values[(((Integer) this.downIndices.get(i)))];
			double diff = (Double) this.downPeakValues.get(i) - key;
			this.downValues.add(i, key);
			this.downSecondaryValues.add(i, value);
			this.downDeltas.add(i, diff);
			i++;
		}
	}
}
