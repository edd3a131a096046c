/*
 * Opens the service's SQLite database under a decoded name at schema version 1 and builds it from
 * a list of LabeledSource entries. A new file gets each entry's create SQL, and an upgrade runs
 * each entry's upgrade SQL, both in list order and regardless of the two version numbers. When
 * SQLiteOpenHelper fails with an SQLException, both database getters delete the file, log the
 * message and return null instead of throwing, so callers must check for null.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;

public final class DatabaseHelper extends SQLiteOpenHelper
{
    private static long DECODE_KEY = -8208257825621771410L;
    /**
     * Must hold only LabeledSource items, since both callbacks cast every element.
     */
    private ArrayList schemas;
    private final MobilityService service;
    
    public DatabaseHelper(final MobilityService service, final ArrayList schemas) {
        // SQLiteOpenHelper calls onCreate for a new file and calls onUpgrade only when the stored
        // version is below the 1 given here.
        super(service, decodeString("").intern(), null, 1);
        this.schemas = schemas;
        this.service = service;
    }
    
    @Override
    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
        final Iterator iterator = this.schemas.iterator();
        while (iterator.hasNext()) {
            sqLiteDatabase.execSQL(((LabeledSource)iterator.next()).getCreateSql());
        }
    }
    
    @Override
    public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int n, final int n2) {
        final Iterator iterator = this.schemas.iterator();
        while (iterator.hasNext()) {
            sqLiteDatabase.execSQL(((LabeledSource)iterator.next()).getUpgradeSql());
        }
    }
    
    @Override
    public final SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase readableDatabase = null;
        try {
            readableDatabase = super.getReadableDatabase();
        }
        catch (SQLException ex) {
            if (readableDatabase != null) {
                readableDatabase.close();
            }
            // A database that cannot be opened is dropped so it can be recreated
            this.service.getDatabasePath(decodeString("").intern()).delete();
            // The exception message is logged at ERROR level, and null is returned to the caller.
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR,decodeString("").intern(),ex.getMessage());
        }
        return readableDatabase;
    }
    
    @Override
    public final SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = super.getWritableDatabase();
        }
        catch (SQLException ex) {
            if (writableDatabase != null) {
                writableDatabase.close();
            }
            // A database that cannot be opened is dropped so it can be recreated
            this.service.getDatabasePath(decodeString("").intern()).delete();
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR,decodeString("").intern(),ex.getMessage());
        }
        return writableDatabase;
    }
    
    // The first character is the seed; every following character is XORed with its index times the seed and the key
    private static String decodeString(final String s) {
        final char[] charArray = s.toCharArray();
        final char seed = charArray[0];
        final char[] array = new char[charArray.length - 1];
        for (int j = 1; j < charArray.length; ++j) {
            // The XOR is done in long, and the cast to char keeps its low 16 bits, so only the
            // key's low 16 bits matter. The output is one char shorter than the input, and the
            // char at index 3 is XORed with 3 times the seed.
            array[j - 1] = (char)(charArray[j] ^ j * seed ^ DECODE_KEY);
        }
        return new String(array);
    }
}
