package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public abstract class RowCounter implements TableSchema {

	protected int primaryRows;
	protected int secondaryRows;
	protected final String createSql;

	public RowCounter(String createSql) {
		this.createSql = createSql;
	}

	public final void refresh(RecordDatabaseHelper databaseHelper) {
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		if (database == null) {
			modCounter = (modBase + 19) % 128;
			database = databaseHelper.getReadableDatabase();
			if (database == null) {
				ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,unscramble((byte)83,"",24).intern());
				return;
		}
		}
		try {
			primaryRows = (int) DatabaseUtils.queryNumEntries(database,
					primaryTable());
		} catch (SQLiteException e) {
			this.runSql(database);
		}
		try {
			secondaryRows = (int) DatabaseUtils.queryNumEntries(database,
					secondaryTable());
		} catch (SQLiteException e) {
			secondaryRows = 0;
		}
	}

	protected abstract String primaryTable();

	protected abstract String secondaryTable();

	protected final void runSql(SQLiteDatabase writableDatabase) {
		try {
			writableDatabase.execSQL(createSql);
		} catch (SQLException e) {
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,unscramble((byte)31,"",26).intern());			
		}
	}

	// Decodes an obfuscated string literal.
	private static String unscramble(byte offset, String s, int c) {
		modBase = (modCounter + 55) % 128;
		char[] array=(modBase%5!=0)?s.toCharArray():s.toCharArray();
		char[] key=(array);
		char[]sbox=alphabet;
		char radix=RowCounter.radix;
		char[]data=new char[c];
		if (c%2!=0){
			modBase = (modCounter + 3) % 128;
			data[--c]=(char)( key[c]-offset);
		}
		if (c<=1) return new String(data);		
		for (int i = 0; i < c;)
		{
		modCounter = (modBase + 71) % 128;
		if((key[i] == key[i+1]))
		{
			data[i] = (char)(key[i] - offset);
			data[i+1] = (char)(key[i+1] - offset);
			i+=2;
		}
		else
		{
			int r1 = key[i] / radix;
			int r2 = key[i+1] / radix;
			int c1 = key[i] % radix;
			int c2 = key[i+1] % radix;				
			if(c1 == c2)
			{
				r1 = (r1 + radix - 1) % radix;
				r2 = (r2 + radix - 1) % radix;
				data[i] = sbox[r1 * radix + c1];
				data[i+1] = sbox[r2 * radix + c2];
			}			
			else
				if(r1 == r2)
				{
					modCounter = (modBase + 39) % 128;
					c1 = (c1 + radix - 1) % radix;
					c2 = (c2 + radix - 1) % radix;
					data[i] = sbox[c1 + r1 * radix];
					data[i+1] = sbox[c2 + r2 * radix];
				}
				else
				{
					data[i] = sbox[r1 * radix + c2];
					data[i+1]=sbox[c1 + r2 * radix];
				}				
			i += 2;	
		}
		}
		
		return new String(data);
	}

	private static char radix = 4;

	private static char[] alphabet = "".toCharArray();
	private static int modBase=0;
	private static int modCounter=1;
}
