/*
 * Turns a window of feature values into probabilities over five classes. setWindow must run first:
 * it sizes the shared buffers and builds ten pairwise linear Components from the weight and
 * intercept fields. filter then standardizes the features and scores each class pair. It maps each
 * score through a scaled logistic into a pairwise probability, then couples those pairwise
 * probabilities into one distribution by iterative minimization. Each filter call overwrites p,
 * pfull, raw, beta and velcurr, so they hold only the latest result.
 */
package fenronor.mobility.internal;

import java.util.Arrays;

/**
 * Estimates class probabilities from a window of features by coupling the
 * outputs of pairwise linear classifiers.
 */
public final class PositionEstimator extends SignalFilter
{

    public PositionEstimator()
    {
        super();
    }

    private static String decodeMessage()
    {
        char[] chars = new char[52];
        for (int i = 0; i < 52; i++)
        {
            chars[i] = (char) (int) (encodedMessage[i] ^ i * messageKey);
        }
        return new String(chars);
    }

    @Override
    public final void setWindow(int window)
    {
        // Five classes give 5*4/2 = 10 unordered pairs, one Component per pair, numbered in the
        // order the decoding loops visit them.
        numSlots = 5;
        pairs = 10;
        // This is how many leading inputs filter reads. Normalization indexes avgs and stds, which
        // hold 15 entries, so it must not exceed 15, and each Component needs 15 features to score
        // anything but 0.0.
        numWindows = window;
        pfull = new double[numSlots];
        p = new double[numSlots];
        comp = new Component[pairs];
        raw = new double[pairs];
        beta = new double[numSlots][numSlots];
        if (numSlots != 5)// pairs must equal numSlots*(numSlots-1)/2
            throw new IllegalArgumentException(decodeMessage().intern());
        // Each pair gets its weights and intercept plus the matching entries of the scale array g
        // and the offset array t.
        comp[0] = new Component(w0, t0, g[0], t[0]);
        comp[1] = new Component(w1, t1, g[1], t[1]);
        comp[2] = new Component(w2, t2, g[2], t[2]);
        comp[3] = new Component(w3, t3, g[3], t[3]);
        comp[4] = new Component(w4, t4, g[4], t[4]);
        comp[5] = new Component(w5, t5, g[5], t[5]);
        comp[6] = new Component(w6, t6, g[6], t[6]);
        comp[7] = new Component(w7, t7, g[7], t[7]);
        comp[8] = new Component(w8, t8, g[8], t[8]);
        comp[9] = new Component(w9, t9, g[9], t[9]);
    }

    @Override
    public final double[] filter(double[] inputs)
    {
        int totalcat = numSlots;
        // just check curr is long enough for model
        double[] output = new double[totalcat]; // Probabilities of the
                                                // different classes, by
                                                // default unassigned
        Arrays.fill(output, -1.0);
        // A window shorter than numWindows yields all -1.0 in the returned array and in the stored
        // p and pfull, marking the result unassigned.
        if (inputs.length < numWindows)
        {
            pfull = Arrays.copyOf(output, totalcat);
            p = Arrays.copyOf(output, totalcat);
            return output;
        }
        velcurr = Arrays.copyOf(inputs, numWindows);
        // Normalize features
        for (int i = 0; i < numWindows; i++)
        {
            // Features are centered on avgs and divided by twice stds; for example, an input equal
            // to avgs[i] + 2*stds[i] becomes 1.0.
            velcurr[i] = (velcurr[i] - avgs[i]) / (2 * stds[i]);
        }

        // Linear scores of the pairwise classifiers
        for (int i = 0; i < pairs; i++)
        {
            Component component = comp[i];
            double score = 0.0;
            // A Component built by the no-argument constructor has null weights and scores 0.0, as
            // does one whose dimension exceeds the window.
            if (component.weights != null && velcurr.length >= component.dimension)
            {
                for (int k = 0; k < component.dimension; k++)
                {
                    score += component.weights[k] * velcurr[k];
                }
                score += component.intercept;
            }
            raw[i] = score;
        }

        // Compute pairwise probabilities
        int ij = 0;
        // ij walks the pairs in the order (0,1), (0,2), (0,3), (0,4), (1,2) up to (3,4), matching
        // comp, g and t; for example, ij = 4 is pair (1,2).
        for (int i = 0; i < numSlots - 1; i++)
        {
            for (int j = i + 1; j < numSlots; j++)
            {
                // Here g is still the per-pair scale field, since the local g declared below is
                // not yet in scope. With raw[0] = 0.0, x = 0.7818 and beta[0][1] = 1/(1+e^0.7818)
                // ≈ 0.314.
                double x = raw[ij] * g[ij] + t[ij];
                // numerically stable form of 1 / (1 + exp(x))
                beta[i][j] = Math.min(
                        Math.max(
                                x >= 0.0 ? Math.exp(-x) / (Math.exp(-x) + 1.0)
                                        : 1.0 / (Math.exp(x) + 1.0),
                                1e-7), 0.9999999);
                // The clamp to [1e-7, 0.9999999] keeps both directions strictly positive, so every
                // diagonal entry of A below is positive and the division by A[j][j] is defined.
                beta[j][i] = 1.0 - beta[i][j];
                ij++;
            }
        }

        // Start decoding:
        // ------------------------------------------------------------------
        double[][] A = new double[numSlots][numSlots];
        // From here on, g is the gradient A*pfull and shadows the scale field.
        double[] g = new double[numSlots];
        double change, dxnow, val = 0, dznow;
        // With five classes the stopping threshold is 0.005 / 5 = 0.001.
        double zstop = sigma / numSlots;
        // A is built so that pfull'*A*pfull is the quantity minimized over distributions. Diagonal
        // entries sum the squared pairwise probabilities against class i, and off-diagonal entries
        // are negated products. Every class starts at 1/5 = 0.2.
        for (int i = 0; i < numSlots; i++)
        {
            pfull[i] = 1.0 / numSlots;

            A[i][i] = 0.0;
            for (int j = 0; j < i; j++)
            {
                A[i][i] = A[i][i] + (beta[j][i] * beta[j][i]);
                // Earlier rows already set A[j][i], so the lower triangle copies them and A stays
                // symmetric.
                A[i][j] = A[j][i];
            }

            for (int j = i + 1; j < numSlots; j++)
            {
                A[i][i] = A[i][i] + (beta[j][i] * beta[j][i]);
                A[i][j] = -beta[j][i] * beta[i][j];
            }
        }

        // Each sweep computes g = A*pfull and val = pfull'*A*pfull. At the constrained minimum
        // every g[k] equals val, so the largest gap is the convergence test. After MAXiters sweeps
        // the last iterate is used even if it has not converged.
        for (int i = 0; i < MAXiters; i++)
        {
            val = 0;
            for (int j = 0; j < numSlots; j++)
            {
                g[j] = 0;
                for (int j2 = 0; j2 < numSlots; j2++)
                {
                    g[j] = g[j] + A[j][j2] * pfull[j2];
                }
                val = val + pfull[j] * g[j];
            }

            change = 0.0;
            for (int k = 0; k < numSlots; k++)
            {
                dxnow = Math.abs(g[k] - val);
                if (dxnow > change)
                    change = dxnow;
            }
            if (change < zstop)
                break;

            for (int j = 0; j < numSlots; j++)
            {
                // One coordinate step moves pfull[j] by (val - g[j]) / A[j][j], after which the
                // entries of pfull sum to 1 + dznow.
                dznow = (-g[j] + val) / A[j][j];
                pfull[j] = pfull[j] + dznow;
                // val and g are updated in closed form for the changed coordinate and the
                // rescaling by 1 + dznow, avoiding a full recomputation of A*pfull.
                val = (val + (2 * g[j] + A[j][j] * dznow) * dznow)
                        / (1 + dznow)
                        / (1 + dznow);

                for (int j2 = 0; j2 < numSlots; j2++)
                {
                    g[j2] = (g[j2] + A[j][j2] * dznow) / (1 + dznow);
                    // Dividing by 1 + dznow restores the sum of pfull to 1.
                    pfull[j2] = pfull[j2] / (1 + dznow);
                }

            }
        }
        // ------------------------------------------------------------------

        // Output decoded results
        for (int i = 0; i < numSlots; i++)
        {
            // Output position i takes decoded class classOrder[i]; as listed, this is the
            // identity.
            p[i] = pfull[classOrder[i]];
        } 

        // A copy is returned so callers cannot alter the stored p.
        return Arrays.copyOf(p, totalcat);
    }

    private static char[] encodedMessage = {};

    private static long messageKey = 8348561902909800660L;

    /**
     * Number of classes, set by setWindow.
     */
    private int numSlots;

    /**
     * Number of class pairs, set to match numSlots.
     */
    private int pairs;

    // hyperparameters
    private final int MAXiters = 100; // max number of decoding iterations

    private final double sigma = 0.005;// convergence tolerance, divided by
                                       // the number of classes

    private int numWindows; // window length

    /**
     * Weights of the classifier for pair 0, one per normalized feature; w1 to w9 with intercepts
     * t1 to t9 follow the same layout for pairs 1 to 9.
     */
    private final double[] w0 = { 0.4774411191, 0.2499458236, 0.6901287539,
            0.699221451, 0.1131959652, 0.1834845997, 0.2215653015, 0.3268248113,
            0.06233161712, -0.02875734011, 1.018516806, 0.1000168725,
            0.1510711265, -0.4405456794, 0.3352504602 };

    private final double t0 = -1.191855735;

    private final double[] w1 = { 1.395675564, -0.2352103622, 1.917296389,
            2.097780417, 0.2674312904, -0.4034051267, -0.1684184958,
            0.415080648, 1.519134569, 0.5864237632, -0.2954798164,
            -0.6104127587, 0.1871506723, -0.5597234936, -1.211471206 };

    private final double t1 = -3.038129131;

    private final double[] w2 = { 1.091919357, 0.333128773, 0.7938233842,
            1.007088456, 0.5505184634, -0.5145102842, -0.4271563163,
            0.4656662532, -0.03457166628, 0.4671866367, -0.2518874756,
            -0.6893265447, 0.3131978842, -0.1565993847, -0.2042111051 };

    private final double t2 = -1.633123433;

    private final double[] w3 = { 0.4219872093, 0.1708011037, 0.592190575,
            0.98092353, 0.1546713727, -0.09233586505, 0.006635214764,
            0.6259611603, 0.1218478698, 0.3638585357, 0.08495985454,
            0.5793852808, 0.2588638728, -0.6447394567, -2.775557562e-17 };

    private final double t3 = -0.2910439866;

    private final double[] w4 = { -1.957693473, -1.927419768, -1.179730585,
            -1.839023293, 0.2613699615, 0.7859797811, 0.1578853068,
            -1.12474469, 0.01347891072, 0.2042179261, -0.6758514247,
            0.381774947, -0.2180085209, -0.01782903431, -0.6991155056 };

    private final double t4 = 0.2609634321;

    private final double[] w5 = { -3.969443831, -1.796361848, -2.649925458,
            -4.2834697, 0.8059196511, 1.050786552, -0.3954016588, 0.3929833451,
            0.8844724519, 0.9559837374, -0.8783810107, -0.7051613077,
            -0.1126710489, -0.1348855134, 0.6106786024 };

    private final double t5 = -0.7334778212;

    private final double[] w6 = { 4.82923446, 1.141499943, 5.559304574, 4.677298508,
            -0.1741081882, -0.07311296778, -0.4256356301, 9.219172641,
            -0.202799637, 0.07266927017, 0.06124069481, 0.5413814005,
            6.105943308, 0.001610755671, -7.993605777e-15 };

    private final double t6 = 10.36174957;

    private final double[] w7 = { 2.019655825, 3.868788335, 2.031700923, 1.783691186,
            2.259464105, -2.024371969, -0.9246256563, 2.641869856,
            -2.455580844, 0.2524864757, -0.9070045953, -1.646862189,
            -0.02410988273, 0.1082213098, -0.2411143553 };

    private final double t7 = -2.092376319;

    private final double[] w8 = { 0.8863116934, 0.3313889806, 0.5206139751,
            0.7555510671, -0.08723230814, -0.1074117378, -0.06257983222,
            1.173878432, -0.3085322581, 0.05373748028, 0.008257931096,
            0.9449238216, 0.5650298836, 0.02770998845, 0.0129566826 };

    private final double t8 = 0.5750686315;

    private final double[] w9 = { 0.9028908123, 0.3147870918, 1.153838665,
            1.092875023, -0.2766198785, -0.1477520077, -0.1844265857,
            1.680313396, -0.2047150238, -0.03182979378, 0.08378497618,
            1.993377733, 0.7170102584, -0.04251201479, 1.110223025e-16 };

    private final double t9 = 1.695016433;

    /**
     * Decoded class probabilities in output order, or all -1.0 after a short window.
     */
    private double[] p;

    /**
     * Probabilities in decoding order, also the working vector of the coupling iteration.
     */
    private double[] pfull;

    /**
     * Linear score of each pair classifier from the latest call.
     */
    private double[] raw;

    private Component[] comp;

    // Constants
    private final double[] avgs = new double[] { 2.639540673, 66.37068306, 0.9304847423,
            1.137345369, 2.991222587, 0.6418846945, 38.15396873, 0.783271528,
            6.477990431, 0.3665795259, 51.65208202, 18.70164116, 1.597902764,
            0.4735891547, 4.768209478 };

    private final double[] stds = new double[] { 3.590780284, 35.79138351, 1.458792469,
            1.57863239, 6.129226097, 0.3614805846, 21.19645277, 0.9238816117,
            3.121592621, 5.422303542, 36.3127737, 20.2650514, 2.494414282,
            4.204949709, 8.374704577 };

    /**
     * Normalized features of the latest window.
     */
    private double[] velcurr;

    /**
     * Pairwise probability for each ordered pair, with beta[j][i] = 1 - beta[i][j]; the diagonal
     * is never set.
     */
    private double[][] beta;

    private final double u = 2.0;

    /**
     * Per-pair scale applied to raw scores before the logistic, indexed like comp.
     */
    private final double[] g = new double[] { -3.38527331, -2.544546658,
            -2.94354636, -3.350648597, -3.327759789, -3.080413146,
            -4.936290924, -2.646425329, -4.420538243, -4.039228179 };

    /**
     * Per-pair offset added after scaling.
     */
    private final double[] t = new double[] { 0.7818085735, 0.01542654915,
            0.2042679284, 1.5342346, -0.187154841, 0.153642693, -0.337162398,
            0.1296424917, 0.4912493518, 0.8674858001 };

    private final int[] classOrder = { 0, 1, 2, 3, 4 };
}
