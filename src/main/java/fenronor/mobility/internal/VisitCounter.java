/*
 * Keeps one lazily created, process-wide map from SSID to an int score. serialize writes each
 * entry as name, separator, count and terminator, once URL-encoded and once plain. deserialize
 * rebuilds the map from such text, while selectBest scores candidates against the map and writes
 * their new scores back.
 */
package fenronor.mobility.internal;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public final class VisitCounter {
  private static VisitCounter instance = null;

  private VisitCounter() {
  }

  public static VisitCounter getInstance() {
    if (instance == null) {
      instance = new VisitCounter();
    }
    return instance;
  }

  public HashMap counts = new HashMap();

  public EncodedPair serialize() {
    StringBuffer encoded = new StringBuffer();
    StringBuffer unencoded = new StringBuffer();
    for (Object key : counts.keySet()) {
      String ssid = (String) key;
      int count = (Integer) counts.get(key);
      encoded.append(URLEncoder.encode(ssid) + decodeShift(1, "", 192).intern() + count + decodeShift(1, "", 258).intern());
      unencoded.append(ssid + decodeShift(1, "", 192).intern() + count + decodeShift(1, "", 258).intern());
    }
    return new EncodedPair(encoded.toString(), unencoded.toString());
  }

  public void deserialize(String str) {
    counts = new HashMap();
    // The map is replaced first, so earlier entries are dropped; tokens that do not split into
    // exactly two parts are skipped, and a non-numeric count throws NumberFormatException.
    String[] tokens = str.split(decodeShift(2, "", 242).intern());
    for (int i = 0; i < tokens.length; i++) {
      String[] pair = tokens[i].split(decodeShift(1, "", 192).intern());
      if (pair.length == 2) {
        // The one-argument URLDecoder.decode uses the platform default charset, as
        // URLEncoder.encode does in serialize.
        String ssid = URLDecoder.decode(pair[0]);
        int count = Integer.valueOf(pair[1]);
        counts.put(ssid, count);
      }
    }
  }

  public StringIntPair selectBest(ArrayList<StringIntPair> ssids) {
    StringIntPair best = null;
    // Score is the pair's own score plus 100 plus any stored value. "A" with 5 and stored 20 gives
    // 125, and "B" with 30 and none gives 130, so B wins and the map holds A=125, B=130. Ties keep
    // the earlier pair, and an empty list returns null.
    int bestScore = Integer.MIN_VALUE; 
    int baseScore = 100;

    for (int i = 0; i < ssids.size(); ++i) {
      StringIntPair pair = ssids.get(i);
      int score = pair.score + baseScore; 
      Integer storedScore = (Integer) counts.get(pair.text);
      if (storedScore != null) {
        score += storedScore;
      }
      if (score > bestScore) {
        bestScore = score;
        best = pair;
      }
      counts.put(pair.text, score);
    }
    return best;
  }

  private static int shiftOffset = 134;

  // Shifts each char by the given amount minus the offset, then rotates the result left by one.
  private static String decodeShift(int len, String st, int nShift) {
    char[] raw = st.toCharArray();

    char[] shifted = new char[len];
    for (int i = 0; i < len; i++) {
      shifted[i] = (char) ((raw[i] + nShift
      ));

      shifted[i] -= shiftOffset;
    }

    char[] tmp = new char[len];
    System.arraycopy(shifted, 0, tmp, 0, len);
    // The first char moves to the end; len must be at least 1 and no longer than st.
    System.arraycopy(tmp, 0, shifted, len - 1, 1);
    System.arraycopy(tmp, 1, shifted, 0, len - 1);

    return new String(shifted);
  }

  /**
   * Inner class holding both forms from serialize; creating one needs an enclosing VisitCounter.
   */
  public final class EncodedPair {
    private String encoded;
    private String plain;

    public EncodedPair(String encoded, String plain) {
      super();

      this.encoded = encoded;
      this.plain = plain;
    }

    public String getEncoded() {
      return encoded;
    }

    public String getPlain() {
      return plain;
    }
  }
}
