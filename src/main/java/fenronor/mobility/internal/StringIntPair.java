package fenronor.mobility.internal;

/**
 * A text with an int (an SSID and its rank score).
 */
public final class StringIntPair {
    public String text;
    public int index;

    public StringIntPair(String text, int index) {
        this.text = text;
        this.index = index;
    }
}
