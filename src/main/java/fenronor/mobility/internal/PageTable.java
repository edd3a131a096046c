package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Iterator;

public final class PageTable extends RowCounter {

    private String keyColumn;
    private String valueColumn;
    public static int batchLimit = 10000;

    public PageTable(String createSql) {
        super(createSql);
        this.keyColumn = decode(35, 0, '\u2451').intern();
        this.valueColumn = decode(40, 35, '\ue1f6').intern();
    }

    @Override
    protected final String primaryTable() {
        return decode(14, 101, '\ufcd2').intern();
    }

    @Override
    protected final String secondaryTable() {
        return decode(19, 271, '\0').intern();
    }

    @Override
    public final String getCreateSql() {
        return this.createSql;
    }

    @Override
    public final ArrayList<String> getUpgradeStatements() {
        ArrayList<String> statements = new ArrayList();
        statements.add(this.keyColumn);
        statements.add(this.valueColumn);
        return statements;
    }

    public final boolean insertAll(ArrayList<LocationRecord> records, RecordDatabaseHelper h) {
        long now = System.currentTimeMillis();
        boolean rotated = false;
        SQLiteDatabase db = h.getWritableDatabase();
        if (db != null) {
            // Rotate at most once every 24 hours
            if (MobilityService.getPageTableRotationTime() <= 0) {
                if (MobilityService.getPageTableRotationTime() == 0) {
                    MobilityService.setPageTableRotationTime(now);
                }
            } else if (now - MobilityService.getPageTableRotationTime() >= 86400000) {
                MobilityService.setPageTableRotationTime(System.currentTimeMillis());
                this.secondaryRows = this.primaryRows;
                this.primaryRows = 0;
                try {
                    db.execSQL(decode(40, 35, '\ue1f6').intern());
                    if (this.secondaryRows > 0) {
                        db.execSQL(decode(56, 159, '\u3478').intern());
                        runSql(db);
                    }
                } catch (SQLException e) {
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.DATABASE, decode(18, 215, '\u8f4a').intern(), decode(38, 233, '\uffca').intern());
                }
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.DATABASE, decode(18, 215, '\u8f4a').intern());
                rotated = true;
            }
            Iterator iterator = records.iterator();
            while (iterator.hasNext()) {
                LocationRecord lr = (LocationRecord) iterator.next();
                ContentValues row = new ContentValues();
                long time = lr.timestamp;
                if (time != 0) {
                    row.put(decode(11, 75, '\u5b17').intern(), Long.valueOf(time));
                    row.put(decode(15, 86, '\0').intern(), lr.toJson().toString());
                    try {
                        db.insertOrThrow(decode(14, 101, '\ufcd2').intern(), null, row);
                        this.primaryRows++;
                    } catch (SQLException e2) {
                        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.DATABASE, decode(44, 115, '\u6998').intern(), e2.getMessage());
                    }
                }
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
    private static long xorKey = 3410901481432297483L;

    public final ArrayList<String> queryRecords(int head, RecordDatabaseHelper h) {
        ArrayList<String> list = null;
        SQLiteDatabase db = h.getReadableDatabase();
        if (db != null) {
            if (this.secondaryRows > 0) {
                list = queryColumn(db, head, decode(19, 271, '\0').intern());
            }
        }
        return list;
    }

    public final ArrayList<String> loadRange(int limit, SQLiteDatabase db) {
        ArrayList<String> rows;
        int rest = limit - this.primaryRows;
        if (rest > 0) {
            rows = queryColumn(db, this.primaryRows, decode(14, 101, '\ufcd2').intern());
            if (this.secondaryRows > 0) {
                rows.addAll(queryColumn(db, rest, decode(19, 271, '\0').intern()));
            }
        } else {
            rows = queryColumn(db, limit, decode(14, 101, '\ufcd2').intern());
        }
        return rows;
    }

    private ArrayList<String> queryColumn(SQLiteDatabase db, int head, String fromTable) {
        ArrayList<String> list = new ArrayList();
        Cursor c = null;
        try {
            c = db.rawQuery(decode(14, 290, '\u9700').intern() + fromTable + decode(10, 304, '\0').intern() + decode(11, 75, '\u5b17').intern() + decode(12, 314, '\0').intern() + head, null);
        } catch (SQLiteException e) {
            if (fromTable.indexOf(decode(4, 326, '\0').intern()) != -1) {
                this.primaryRows = 0;
            } else {
                this.secondaryRows = 0;
            }
        }
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    list.add(c.getString(1));
                } while (c.moveToNext());
            }
            c.close();
        }
        return list;
    }
}
