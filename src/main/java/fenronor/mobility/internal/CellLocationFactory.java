package fenronor.mobility.internal;

import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

/**
 * Unifies details of the GSM and CDMA cell location objects extraction.
 * {@link #wrapCellLocation} - provides appropriate implementation of the {@link JsonSource} class
 */
public final class CellLocationFactory {
    private static char gridSize = '\u0004';
    private static char[] table = {};
    private static int stateA;
    private static int stateB;

    static {
        stateA = 0;
        CellLocationFactory.stateB = 1;
        char[] ciphered = "".toCharArray();
        char[] table = CellLocationFactory.table;
        char gridSize = CellLocationFactory.gridSize;
        char[] plain = new char[15];
        int counter = CellLocationFactory.stateB + 73;
        stateA = counter % 128;
        plain[14] = (char) (ciphered[14] - 75);
        counter = CellLocationFactory.stateB + 119;
        stateA = counter % 128;
        // character pairs are substituted through the table grid
        for (int i = 0; i < 14; i += 2) {
            char first = ciphered[i];
            char second = ciphered[i + 1];
            if (first != second) {
                int row1 = first / gridSize;
                int col1 = first % gridSize;
                int row2 = second / gridSize;
                int col2 = second % gridSize;
                if (col1 == col2) {
                    counter = CellLocationFactory.stateB + 85;
                    stateA = counter % 128;
                    int shiftedRow1 = (row1 + gridSize - 1) % gridSize;
                    int shiftedRow2 = (row2 + gridSize - 1) % gridSize;
                    plain[i] = table[shiftedRow1 * gridSize + col1];
                    plain[i + 1] = table[shiftedRow2 * gridSize + col2];
                } else if (row1 == row2) {
                    counter = stateA + 121;
                    CellLocationFactory.stateB = counter % 128;
                    int shiftedCol1 = (col1 + gridSize - 1) % gridSize;
                    int shiftedCol2 = (col2 + gridSize - 1) % gridSize;
                    plain[i] = table[shiftedCol1 + row1 * gridSize];
                    plain[i + 1] = table[shiftedCol2 + row2 * gridSize];
                } else {
                    plain[i] = table[row1 * gridSize + col2];
                    plain[i + 1] = table[col1 + row2 * gridSize];
                }
            } else {
                counter = CellLocationFactory.stateB + 11;
                stateA = counter % 128;
                plain[i] = (char) (first - 75);
                plain[i + 1] = (char) (second - 75);
            }
        }
    }

    /**
     * Returns implementation of the {@link JsonSource} depending on the actual returned {@link
     * CellLocation}
     *
     * @return {@link GsmCellInfo} or {@link CdmaCellInfo} instance, null if none of those types.
     */
    public static JsonSource wrapCellLocation(CellLocation location) {
        JsonSource data;

        if (location instanceof GsmCellLocation) {
            GsmCellLocation gsmData = (GsmCellLocation) location;
            data = new GsmCellInfo(gsmData);
        }

        else if (location instanceof CdmaCellLocation) {
            CdmaCellLocation cdmaData = (CdmaCellLocation) location;
            data = new CdmaCellInfo(cdmaData);
        }

        else {
            data = null;
        }

        return data;
    }


}
