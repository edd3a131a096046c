/*
 * Holds one location fix with its timestamp and a label, plus public track and segment indices,
 * and renders them as one text line. The toString method joins latitude, longitude, segment index,
 * track index, timestamp and label with separators produced by decodeString.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.common.Point;

import java.sql.Timestamp;

public final class LabeledPoint {
  private static int nextState = 0;
  private static int stateCounter = 1;

  private static char[] decodeTable = {};
  private static int decodeOffset = 0xfc;

  private static boolean useBranchA = true;
  private static boolean useBranchB = true;

  public Point location;
  public int trackIndex;
  public int segmentIndex;
  private boolean flushed;
  public String label;
  private Timestamp timestamp;

  /**
   * Both indices start at -1 and flushed starts false; the indices stay -1 until a caller assigns
   * them.
   */
  public LabeledPoint(Point location, Timestamp timestamp, String label) {
    this.location = location;
    this.trackIndex = -1;
    this.segmentIndex = -1;
    this.flushed = false;
    this.timestamp = timestamp;
    this.label = label;
  }

  @Override
  public String toString() {

    // Location and timestamp must be non-null here, or getLat or toString throws a
    // NullPointerException.
    return (decodeString("").intern())
        + (this.location.getLat())
        + (decodeString("").intern())
        + (this.location.getLon())
        + (decodeString("").intern())
        + (this.segmentIndex)
        + (decodeString("").intern())
        + (this.trackIndex)
        + (decodeString("").intern())
        + ""
        + (decodeString("").intern())
        + (this.timestamp.toString())
        + (decodeString("").intern())
        + (this.label);
  }

  /**
   * Input bytes are read back to front; a byte b picks table entry 127 + b, minus decodeOffset, so
   * the last byte yields the first char.
   */
  private static String decodeString(String s) {

    try {

      int i = 0;
      byte[] bs = s.getBytes("");
      char[] cs = decodeTable;
      int ofst = decodeOffset;
      int ulong = bs.length;
      char[] val = new char[ulong];
      int i2;

      for (; i < ulong; i++) {
        int state = nextState + 97;
        i2 = (ulong - 1 - i);
        i2 = (127 + bs[i2]);
        i2 = cs[i2] - ofst;

        stateCounter = (state % 128);
        char cchar = (char) i2;

        val[i] = (stateCounter % 2 == 0) ? cchar : cchar;
      }
      return new String(val);


    } catch (Throwable e) {
      // Any failure, including a checked exception from getBytes, is rethrown unchanged and
      // undeclared through the unchecked cast in sneakyThrow.
      throw sneakyThrow(e);
    }
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
    throw (T) e;
  }
}
