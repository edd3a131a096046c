/*
 * Runs 16 subtractive rounds in place over block[0] and block[1] with four char keys; sum starts
 * at 58224 and drops by 40503 each round, all wrapping at 16 bits.
 */
package fenronor.mobility.internal;

public final class TeaDecipher
{
  public static void decryptBlock(char[] block, char t0, char t1, char t2, char t3)
  {
    char sum = 58224;

    for (int i = 0; i < 16; i++) {
      block[1] = ((char)(block[1] - (block[0] + sum ^ (block[0] << 4) + t2 ^ (block[0] >>> 5) + t3)));
      block[0] = ((char)(block[0] - (block[1] + sum ^ (block[1] << 4) + t0 ^ (block[1] >>> 5) + t1)));
      sum -= 40503;
    }
  }
}
