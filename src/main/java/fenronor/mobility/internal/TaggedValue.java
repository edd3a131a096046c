package fenronor.mobility.internal;

/**
 * Code and name pair.
 */
public abstract class TaggedValue {
    /** Numeric code. */
    final int code;

    /** Name. */
    final String name;


    /** Associates the code with the name. */
    protected TaggedValue(int code, String name) {
        this.code = code;
        this.name = name;
    }
}
