package fenronor.mobility.internal;

/**
 * A text with an int (an SSID and its rank score).
 */
public final class StringIntPair {
    public String text;
    public int score;

    public StringIntPair(String text, int score) {
        this.text = text;
        this.score = score;
    }
}
