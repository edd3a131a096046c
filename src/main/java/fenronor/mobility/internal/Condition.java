/*
 * A yes-or-no check, with flags listing the mask bits thresholds may use.
 */
package fenronor.mobility.internal;

public interface Condition {
    long[] flags = {1L, 2L};

    boolean isSatisfied();
}
