/*
 * Buffers timestamped three-axis samples in queues, cuts them into time windows, and turns each
 * accepted window into a feature vector. Each vector is scaled, passed to a classifier, reported
 * to a listener and written to the service log. classifyWindows drains the time queue. Samples
 * move from the queues into the window lists, and a window ends when it spans more than 8 time
 * units or when a gap falls outside (0, 1]. Only windows with at least 160 samples that span at
 * least 7 are classified. reset empties and drops the queues and windows and clears the extractor.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.activityclassification.IActivityClassification;
import fenronor.pd.service.activityclassification.LimitedQueue;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class SeriesProcessor {
    public double baseline;
    public LimitedQueue<Double> xQueue;
    public int classIndex;
    public boolean active;
    public int mode;
    public LimitedQueue<Double> timeQueue;
    public LinkedList<Double> xWindow;
    public LimitedQueue<Double> yQueue;
    public LinkedList<Double> yWindow;
    public LimitedQueue<Double> zQueue;
    public double offset;
    public FeatureExtractor features;
    public double scale;
    public LinkedList<Double> zWindow;
    public LinkedList<Double> timeWindow;
    public StateEstimator classifier;
    public SignalFilter scaler;
    public IActivityClassification.ActivityListener listener;
    /**
     * Last reported probability for each class; the loop reads five entries and updates only the
     * ones it reports.
     */
    public double[] previousProbs;
    /**
     * Smallest change in a class probability that is worth reporting.
     */
    public double tolerance;
    /**
     * Maps each class index from 0 to 4 to the activity sent to the listener and the log.
     */
    public HashMap<Integer, IActivityClassification.Activity> activityMap;
    /**
     * 0 lets the current window grow on the next call; 1 marks a classified window and -1 a
     * rejected one, and either non-zero value forces a fresh window.
     */
    private int phase;
    private boolean initialized = false;
    /**
     * Latest classifier output; its status before a window is classified decides whether all
     * probabilities get reported.
     */
    public ValueSeries result = new ValueSeries();

    /**
     * Relies on the four queues staying the same length, so each call keeps the window lists
     * aligned index by index.
     */
    private void moveHeadToWindows() {
        xWindow.add(xQueue.poll());
        yWindow.add(yQueue.poll());
        zWindow.add(zQueue.poll());
        timeWindow.add(timeQueue.poll());
    }

    /**
     * Runs until the time queue is empty, so one call can classify several windows from samples
     * that have piled up.
     */
    public final void classifyWindows() throws UnsupportedEncodingException {
        while (timeQueue.size() > 0) {
            int windowSize = this.timeWindow.size();
            // A window is kept only when the previous pass ran out of queued samples before the
            // window closed. Samples that arrive later then extend it instead of starting a new
            // one.
            if (this.phase != 0 || windowSize == 0) {
                // start a new window with the head of the queues
                this.xWindow.clear();
                this.yWindow.clear();
                this.zWindow.clear();
                this.timeWindow.clear();
                this.phase = 0;
                this.active = false;
                this.moveHeadToWindows();
            }

            double windowStart = this.timeWindow.getFirst().doubleValue();
            double lastTime = this.timeWindow.getLast().doubleValue();
            boolean windowClosed = false;

            while (this.timeQueue.size() > 0) {
                double nextTime = this.timeQueue.peek().doubleValue();
                // For example, with a window start of 10.0, a next sample at 18.2 gives 8.2 > 8
                // and closes the window. That sample stays queued and opens the next window.
                if (nextTime - windowStart > 8.0) {
                    windowClosed = true;
                    break;
                }

                // A repeated or earlier timestamp, or a gap larger than 1, also closes the window,
                // and the offending sample again stays queued.
                if (nextTime - lastTime <= 1.0 && nextTime - lastTime > 0.0) {
                    this.moveHeadToWindows();
                    lastTime = this.timeWindow.getLast().doubleValue();
                } else {
                    windowClosed = true;
                    break;
                }
            }

            boolean valid = false;
            if (windowClosed) {
                // For example, 200 samples from 0.0 to 7.5 pass, while 200 samples spanning only
                // 6.9 fail. A rejected window is dropped when the next loop clears the lists
                // because phase is -1.
                valid = this.timeWindow.size() >= 160
                        && this.timeWindow.getLast().doubleValue() - this.timeWindow.getFirst().doubleValue() >= 7.0;

                if (valid) {
                    this.active = true;
                    this.phase = 1;
                } else {
                    this.active = false;
                    this.phase = -1;
                }
            } else {
                // The queue ran dry before the window closed, so phase 0 keeps the partial window
                // for a later call and nothing is classified yet.
                this.phase = 0;
            }

            if (!valid) {
                continue;
            }

            int previousStatus = this.result.status;
            FeatureExtractor extractor = this.features;
            LinkedList<Double> times = this.timeWindow;
            LinkedList<Double> xs = this.xWindow;
            LinkedList<Double> ys = this.yWindow;
            LinkedList<Double> zs = this.zWindow;
            // The axis lists are copied into arrays because the statistics and peak code work on
            // double arrays.
            extractor.xAccel = new double[xs.size()];

            for (int index = 0; index < extractor.xAccel.length; ++index) {
                extractor.xAccel[index] = xs.get(index).doubleValue();
            }

            extractor.yAccel = new double[ys.size()];

            for (int index = 0; index < extractor.yAccel.length; ++index) {
                extractor.yAccel[index] = ys.get(index).doubleValue();
            }

            extractor.zAccel = new double[zs.size()];

            for (int index = 0; index < extractor.zAccel.length; ++index) {
                extractor.zAccel[index] = zs.get(index).doubleValue();
            }

            extractor.timestamps = new double[times.size()];

            for (int index = 0; index < extractor.timestamps.length; ++index) {
                // Times are multiplied by 1000 before peak analysis, so 2.5 becomes 2500.0.
                extractor.timestamps[index] = 1000.0 * times.get(index).doubleValue();
            }

            extractor.xStats = new SampleStatistics(extractor.xAccel);
            extractor.yStats = new SampleStatistics(extractor.yAccel);
            extractor.zStats = new SampleStatistics(extractor.zAccel);
            extractor.sampleCount = extractor.xAccel.length;
            extractor.magnitudes = FeatureExtractor.magnitude(extractor.xAccel, extractor.yAccel, extractor.zAccel);
            extractor.magnitudeStats = new SampleStatistics(extractor.magnitudes);
            // Centring on the median measures peaks against the typical magnitude. For example,
            // 9.6, 9.8 and 10.1 have a median of 9.8 and become -0.2, 0.0 and 0.3.
            double medianMagnitude = extractor.magnitudeStats.median();
            double[] centered = new double[extractor.magnitudes.length];

            for (int index = 0; index < extractor.magnitudes.length; ++index) {
                centered[index] = extractor.magnitudes[index] - medianMagnitude;
            }

            PeakWidthTracker analyzer = extractor.analyzer;
            // The loops below add to the tracker's index lists, so setData and initBuffers have to
            // run first.
            analyzer.setData(extractor.timestamps, centered);
            analyzer.initBuffers();
            List<Integer> directions = new LinkedList<>();
            List<Integer> directionIndices = new LinkedList<>();

            // direction of every non-flat step of the series
            for (int index = 1; index < analyzer.count; ++index) {
                double step = PeakWidthTracker.keys[index] - PeakWidthTracker.keys[index - 1];
                int direction;
                if (step > 0.0) {
                    direction = 1;
                } else if (step < 0.0) {
                    direction = -1;
                } else {
                    direction = 0;
                }

                // Flat steps are skipped so a plateau adds no turning point. Each kept direction
                // records the index where its step starts.
                if (direction != 0) {
                    directions.add(Integer.valueOf(direction));
                    directionIndices.add(Integer.valueOf(index - 1));
                }
            }

            // sortedIndices opens with the first sample and, further down, closes with the last,
            // so the turning points are enclosed by both ends of the series.
            analyzer.sortedIndices.add(Integer.valueOf(0));

            // turning points of the series
            for (int index = 1; index < directions.size(); ++index) {
                // Going from +1 to -1 gives -2 and marks a local maximum; going from -1 to +1
                // gives +2 and marks a minimum. For example, keys 0, 2, 1 give directions +1 at
                // index 0 and -1 at index 1, so index 1 is added as an up index.
                double change = directions.get(index).intValue() - directions.get(index - 1).intValue();
                if (change < 0.0) {
                    analyzer.upIndices.add(directionIndices.get(index));
                    analyzer.sortedIndices.add(directionIndices.get(index));
                } else if (change > 0.0) {
                    analyzer.downIndices.add(directionIndices.get(index));
                    analyzer.sortedIndices.add(directionIndices.get(index));
                }
            }

            // Removes the leading 0 if the next entry is also 0, so the start index is not listed
            // twice.
            if (analyzer.sortedIndices.size() > 1 && ((Integer) analyzer.sortedIndices.get(0)).equals(analyzer.sortedIndices.get(1))) {
                analyzer.sortedIndices.remove(0);
            }

            // Appends the last index only when it is not already the final entry.
            if (((Integer) analyzer.sortedIndices.get(analyzer.sortedIndices.size() - 1)).intValue() != analyzer.count - 1) {
                analyzer.sortedIndices.add(Integer.valueOf(analyzer.count - 1));
            }

            // All four flag combinations of computeBounds run before the pairwise max and min, the
            // widths and the deltas, which are computed from the tracker's bound lists.
            analyzer.computeBounds(true, true);
            analyzer.computeBounds(false, true);
            analyzer.computeBounds(true, false);
            analyzer.computeBounds(false, false);
            analyzer.upPeakValues = PeakWidthTracker.pairwiseMaxKeys(analyzer.upLowBounds, analyzer.upLowBoundsRev);
            analyzer.downPeakValues = PeakWidthTracker.pairwiseMinKeys(analyzer.downLowBounds, analyzer.downLowBoundsRev);
            analyzer.computeUpWidths();
            analyzer.computeDownWidths();
            analyzer.computeDeltas();
            SampleStatistics downDeltaStats = new SampleStatistics(analyzer.downDeltas);
            SampleStatistics downWidthStats = new SampleStatistics(analyzer.downWidths);
            SampleStatistics upDeltaStats = new SampleStatistics(analyzer.upDeltas);
            SampleStatistics upWidthStats = new SampleStatistics(analyzer.upWidths);
            // Summaries of peak deltas, widths and values are collected in buffer: spreads, means,
            // medians, and counts above thresholds of 2 and 10 on deltas and 0.1 on values.
            analyzer.buffer[0] = Math.sqrt(downDeltaStats.variance());
            analyzer.buffer[1] = downWidthStats.mean();
            analyzer.buffer[2] = downWidthStats.median();
            analyzer.buffer[3] = Math.sqrt(upWidthStats.variance());
            analyzer.buffer[4] = PeakWidthTracker.countAbove(analyzer.upDeltas, 2.0);
            analyzer.buffer[5] = downDeltaStats.median();
            analyzer.buffer[6] = PeakWidthTracker.countAbove(analyzer.upDeltas, 10.0);
            analyzer.buffer[7] = PeakWidthTracker.countAbove(analyzer.upValues, 0.1);
            analyzer.buffer[8] = PeakWidthTracker.countAbove(analyzer.downValues, 0.1);
            analyzer.buffer[9] = upWidthStats.median();
            // Sorting only when the flag says unsorted makes the last entry the maximum. At least
            // one up delta is needed, because an empty array would index -1.
            if (upDeltaStats.unsorted) {
                Arrays.sort(upDeltaStats.values);
            }

            // largest up delta
            analyzer.buffer[10] = upDeltaStats.values[upDeltaStats.count - 1];
            analyzer.buffer[11] = PeakWidthTracker.countAbove(analyzer.downDeltas, 2.0);
            analyzer.buffer[12] = PeakWidthTracker.countAbove(analyzer.downDeltas, 10.0);
            double[] peakFeatures = analyzer.buffer;
            // The slot order is fixed and mixes peak summaries with per-axis statistics. The
            // scaler and classifier receive the vector by position, so reordering it changes what
            // they see.
            extractor.featureVector[0] = peakFeatures[0];
            extractor.featureVector[1] = peakFeatures[1];
            extractor.featureVector[2] = extractor.xStats.medianAbsoluteDeviation();
            extractor.featureVector[3] = extractor.yStats.medianAbsoluteDeviation();
            extractor.featureVector[4] = extractor.zStats.median();
            extractor.featureVector[5] = extractor.crossMoment();
            extractor.featureVector[6] = peakFeatures[2];
            extractor.featureVector[7] = extractor.zStats.medianAbsoluteDeviation();
            extractor.featureVector[8] = extractor.zStats.rootMeanSquare();
            extractor.featureVector[9] = extractor.yStats.median();
            extractor.featureVector[10] = peakFeatures[3];
            extractor.featureVector[11] = peakFeatures[4];
            extractor.featureVector[12] = peakFeatures[5];
            extractor.featureVector[13] = extractor.xStats.median();
            extractor.featureVector[14] = peakFeatures[6];
            double[] featureVector = extractor.featureVector;
            // The scaled vector goes to the classifier along with the window's first and last
            // time.
            double[] scaled = this.scaler.filter(featureVector);
            double startTime = this.timeWindow.getFirst().doubleValue();
            double endTime = this.timeWindow.getLast().doubleValue();
            this.result = this.classifier.estimate(scaled, startTime, endTime);
            int status = this.result.status;
            // Read after estimate, so it returns the probabilities for this window.
            double[] probabilities = this.classifier.getEstimate();
            ArrayList<Pair<IActivityClassification.Activity, Double>> changes = new ArrayList<>();
            this.result.values = probabilities;

            // report probabilities that moved by at least the tolerance, or all of them when the status changed
            for (int index = 0; index < 5; ++index) {
                // For example, with a tolerance of 0.05 and a stored 0.40, a new 0.43 is not
                // reported but 0.46 is reported and stored. A change in status reports all five
                // classes.
                if (Math.abs(this.previousProbs[index] - probabilities[index]) >= this.tolerance || previousStatus != status) {
                    IActivityClassification.Activity activity = this.activityMap.get(index);
                    double probability = probabilities[index];
                    changes.add(new Pair<>(activity, Double.valueOf(probability)));
                    this.previousProbs[index] = probabilities[index];
                }
            }

            // The listener hears nothing when the status is negative or no probability qualified;
            // previousProbs has still been updated in that case.
            if (status >= 0 && changes.size() > 0) {
                this.listener.onActivityProbabilities(changes);
            }

            // classIndex follows every classified window, whether or not the listener was called.
            this.classIndex = this.result.classIndex;
            // Start and end times are multiplied by 1000 and truncated to long, so 12.3456 becomes
            // 12345.
            String range = (long) (1000.0 * startTime)
                    + decodeString(true, new int[]{}, "").intern()
                    + (long) (1000.0 * endTime);
            // Each classified window writes six log entries: the time range, raw features,
            // probabilities, history, chosen activity and status.
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.CLASSIFICATION,
                    decodeString(true, new int[]{}, "").intern(), range);
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.CLASSIFICATION,
                    decodeString(false, new int[]{}, "").intern(), formatValues(featureVector));
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.CLASSIFICATION,
                    decodeString(false, new int[]{}, "").intern(), this.result.valuesToString());
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.CLASSIFICATION,
                    decodeString(false, new int[]{}, "").intern(), this.result.historyToString());
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.CLASSIFICATION,
                    decodeString(false, new int[]{}, "").intern(), this.activityMap.get(this.result.classIndex));
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.CLASSIFICATION,
                    decodeString(true, new int[]{}, null).intern(), status);
        }
    }

    /**
     * Returns an empty string for null; otherwise each value is followed by the same separator,
     * including the last one.
     */
    private static String formatValues(double[] values) throws UnsupportedEncodingException {
        String text = "";
        if (values == null) {
            int counter = stateD + 65;
            stateA = counter % 128;
            return text;
        }

        for (int index = 0; index < values.length; index++) {
            text = text + values[index] + decodeString(false, new int[]{}, "").intern();
        }

        return text;
    }

    /**
     * The extractor is always cleared, but the queues and windows are cleared only when xQueue is
     * set, which assumes all eight are set together. They must be created again before
     * classifyWindows runs.
     */
    public final void reset() {
        this.features.clear();
        if (this.xQueue != null) {
            this.xQueue.clear();
            this.yQueue.clear();
            this.zQueue.clear();
            this.timeQueue.clear();
            this.xWindow.clear();
            this.yWindow.clear();
            this.zWindow.clear();
            this.timeWindow.clear();
            this.xQueue = null;
            this.yQueue = null;
            this.zQueue = null;
            this.timeQueue = null;
            this.xWindow = null;
            this.yWindow = null;
            this.zWindow = null;
            this.timeWindow = null;
        }

    }
    private static int stateA = 0;
    private static int stateD = 1;
    private static char[] encodedChars = {};

    /**
     * Takes a slice of the character table and can apply a per-character step, a rotation, a
     * reversal and a shift, in that order.
     */
    private static String decodeString(boolean reverse, int[] params, String flags) throws UnsupportedEncodingException {
        byte[] flagBytes;
        if (flags != null) {
            int counter = stateA + 101;
            stateD = counter % 128;
            flagBytes = flags.getBytes("");
        } else {
            flagBytes = null;
        }

        int start = params[0];
        int length = params[1];
        int shift = params[2];
        int rotation = params[3];
        char[] table = encodedChars;
        char[] source = new char[length];
        System.arraycopy(table, start, source, 0, length);
        char[] decoded;
        if (flagBytes != null) {
            int counter = stateD + 55;
            stateA = counter % 128;
            decoded = new char[length];
            char previous = '\0';

            for (int index = 0; index < length; index++) {
                if (flagBytes[index] == 1) {
                    int step = stateD + 51;
                    stateA = step % 128;
                    // Each character is twice its source value minus the previous output
                    // character, plus 1 where the flag byte is 1.
                    decoded[index] = (char) ((source[index] << 1) + 1 - previous);
                } else {
                    decoded[index] = (char) ((source[index] << 1) - previous);
                }

                previous = decoded[index];
            }
        } else {
            decoded = source;
        }

        // Moves the first rotation characters to the end; for example, abcde with a rotation of 2
        // becomes cdeab.
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            System.arraycopy(copy, 0, decoded, length - rotation, rotation);
            System.arraycopy(copy, rotation, decoded, 0, length - rotation);
        }

        char[] output;
        if (reverse) {
            output = new char[length];

            for (int index = 0; index < length; index++) {
                output[index] = decoded[length - index - 1];
            }
        } else {
            output = decoded;
        }

        if (shift > 0) {
            for (int index = 0; index < length; index++) {
                int step = stateD + 63;
                stateA = step % 128;
                // Subtracts the shift from every character after any reversal.
                output[index] -= params[2];
            }
        }

        return new String(output);
    }
}
