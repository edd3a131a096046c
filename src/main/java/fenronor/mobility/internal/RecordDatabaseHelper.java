/*
 * Opens the record database at version 6 and builds it from a caller-supplied list of TableSchema
 * objects, running each schema's create statement in list order. An upgrade runs every upgrade
 * statement, notifies the service and recreates; a downgrade deletes the file and recreates. Both
 * getters delete the file and return null when opening fails.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;

public final class RecordDatabaseHelper extends SQLiteOpenHelper {
	private MobilityService service;

	private static long decodeSeed = -5062318108278488989L;
	private static char[] decodeKey = {};

	private ArrayList migrations = null;

	public RecordDatabaseHelper(MobilityService aService,
			ArrayList aMigrations) {
		// The decoded file name must match the name the other methods use when deleting the
		// database file.
		super(aService, decode(16, 0, '\u1118').intern(), null,
				6);
		service = aService;
		migrations = aMigrations;
	}

	public final void onCreate(SQLiteDatabase database) {
		if (migrations != null) {
			Iterator schemas = migrations.iterator();
			while (schemas.hasNext()) {
				database
		.execSQL(((TableSchema) schemas.next())
						.getCreateSql());
			}
		}
	}

	/**
	 * The version numbers are ignored, so every schema's upgrade list runs on any version
	 * increase, and onCreate then reruns every create statement.
	 */
	public final void onUpgrade(SQLiteDatabase database,
			int oldVersion, int newVersion) {
		Iterator it = migrations.iterator();
		while (it.hasNext()) {
		Iterator statements = ((TableSchema) 
			it.next()).getUpgradeStatements().iterator();
		while (statements.hasNext()) {
			database.execSQL((String) 
			statements.next());
		}
		}
		MobilityService.onDatabaseUpgrade();
		onCreate(database);
		ServiceLogger.getInstance().log(
				ServiceLoggingSettings.LogType.DATABASE, 
		decode(19, 16, '\u5736').intern());
	}

	public final void onDowngrade(SQLiteDatabase database,
			int oldVersion, int newVersion) {
		service.getDatabasePath(decode(16, 0, '\u1118').intern()).delete();
		onCreate(database);
		ServiceLogger.getInstance().log(
				ServiceLoggingSettings.LogType.DATABASE, 
		decode(21, 35, '\ue020').intern());
	}

	/**
	 * On SQLException the file is deleted, the message is logged and null is returned, so callers
	 * must check for null; the next open starts a fresh file through onCreate.
	 */
	public final SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase database = null;
		try {
			database = super.getReadableDatabase();
		} catch (SQLException e) {
			if (database != null) {
				database.close();
			}
			service.getDatabasePath(decode(16, 0, '\u1118').intern()).delete();
			ServiceLogger.getInstance().log(
					ServiceLoggingSettings.LogType.DATABASE, 
				decode(43, 56, '\0').intern(), e.getMessage());
		}
		return database;
	}

	/**
	 * Same recovery as getReadableDatabase.
	 */
	public final SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase database = null;
		try {
			database = super.getWritableDatabase();
		} catch (SQLException e) {
			if (database != null) {
				database.close();
			}
			service.getDatabasePath(decode(16, 0, '\u1118').intern()).delete();
			ServiceLogger.getInstance().log(
					ServiceLoggingSettings.LogType.DATABASE, 
				decode(43, 56, '\0').intern(), e.getMessage());
		}
		return database;
	}



		// Decodes a string from the key table, starting at offset o.
		private static String decode(int n, int o, char k) {
		char[] str = new char[n];
		int i = 0;
		while (i < n) {
			// Same XOR scheme as LocationRecord's decoder, but with this class's own seed and
			// table.
			str[i] = (char) (k ^
			i * decodeSeed ^
			decodeKey[i+o]);
			i++;
		}
		return new String(str);
	}

}
