package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

public final class SampleTable extends RowCounter {
    private String textColumn;
    private String titleColumn;
    public static int maxRows = 5000;

    @Override
    protected final String primaryTable() {
        return decode(9, 65, '\udc39').intern();
    }

    @Override
    protected final String secondaryTable() {
        return decode(14, 74, '\u72e1').intern();
    }

    public SampleTable(String createSql) {
        super(createSql);
        this.titleColumn = decode(30, 0, '\0').intern();
        this.textColumn = decode(35, 30, '\u2a8d').intern();
    }

    @Override
    public final String getCreateSql() {
        return this.createSql;
    }

    @Override
    public final ArrayList<String> getUpgradeStatements() {
        ArrayList<String> statements = new ArrayList();
        statements.add(this.titleColumn);
        statements.add(this.textColumn);
        return statements;
    }

    public final boolean insertSample(LocationReport r, RecordDatabaseHelper h) {
        long now = System.currentTimeMillis();
        boolean rotated = false;
        SQLiteDatabase db = h.getWritableDatabase();
        if (db != null) {
            // Rotate at most once every 24 hours
            if (MobilityService.getSampleTableRotationTime() <= 0) {
                if (MobilityService.getSampleTableRotationTime() == 0) {
                    MobilityService.setSampleTableRotationTime(now);
                }
            } else if (now - MobilityService.getSampleTableRotationTime() >= 86400000) {
                MobilityService.setSampleTableRotationTime(System.currentTimeMillis());
                this.secondaryRows = this.primaryRows;
                this.primaryRows = 0;
                try {
                    db.execSQL(decode(35, 30, '\u2a8d').intern());
                    if (this.secondaryRows > 0) {
                        db.execSQL(decode(46, 155, '\u83e6').intern());
                    }
                    runSql(db);
                } catch (SQLException e) {
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.DATABASE, decode(14, 201, '\0').intern(), decode(64, 215, '\u4f8d').intern());
                }
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.DATABASE, decode(14, 201, '\0').intern());
                rotated = true;
            }
            ContentValues row = new ContentValues();
            row.put(decode(11, 88, '\0').intern(), Long.valueOf(r.timestamp));
            row.put(decode(9, 99, '\ubcb2').intern(), r.toJson().toString());
            try {
                db.insert(decode(9, 65, '\udc39').intern(), null, row);
                this.primaryRows++;
            } catch (SQLException e2) {
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.DATABASE, decode(47, 108, '\0').intern(), e2.getMessage());
            }
        }
        return rotated;
    }

    // Decodes an obfuscated string from the shared character table
    private static String decode(int length, int offset, char key) {
        char[] chars = new char[length];
        for (int n = 0; n < length; n++) {
            chars[n] = (char) (int) (encodedChars[offset + n] ^ n * xorKey ^ key);
        }
        return new String(chars);
    }

    private static char[] encodedChars = {};
    private static long xorKey = 2306159676543408860L;

    public final ArrayList<String> queryRecords(int head, RecordDatabaseHelper h) {
        ArrayList<String> list = null;
        SQLiteDatabase db = h.getReadableDatabase();
        if (db != null && this.secondaryRows > 0) {
            list = queryColumn(db, head, decode(14, 74, '\u72e1').intern());
        }
        return list;
    }

    private ArrayList<String> queryColumn(SQLiteDatabase db, int head, String fromTable) {
        ArrayList<String> list = new ArrayList();
        Cursor c = null;
        try {
            c = db.rawQuery(decode(14, 279, '\0').intern() + fromTable + decode(10, 293, '\udf65').intern() + decode(11, 88, '\0').intern() + decode(12, 303, '\0').intern() + head, null);
            if (c == null) {
                return list;
            }
        } catch (SQLiteException e) {
            if (fromTable.indexOf(decode(4, 315, '\uce64').intern()) != -1) {
                this.primaryRows = 0;
            } else {
                this.secondaryRows = 0;
            }
            return list;
        }
        if (c.moveToFirst()) {
            while (true) {
                list.add(c.getString(1));
                if (!c.moveToNext()) {
                    break;
                }
            }
        }
        c.close();
        return list;
    }
}
