package fenronor.mobility.internal;

// The four round tables of BlockCipher. Their contents are hidden and stay empty (all zero).
final class CipherTables {

    static final CipherTables instance = new CipherTables();

    final int[][] rows = new int[4][256];

    private CipherTables() {
    }
}
