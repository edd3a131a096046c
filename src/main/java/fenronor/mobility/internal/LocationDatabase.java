/*
 * Wraps a SQLite file of stored locations: decode rebuilds every SQL text, file name and log
 * message from one shared char table, getLocations assembles a query for a provider, and
 * queryLocations turns each row into an android Location. The getters override SQLiteOpenHelper so
 * that a failed open deletes the file and yields null, which queryLocations turns into an empty
 * list. The file name and version 1 are fixed in the constructor, so it must run before any query.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.wifistationary.LocationsProvider;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import java.util.ArrayList;

public final class LocationDatabase extends SQLiteOpenHelper {

	private static char[] encodedChars = {};
	private static long key = -4255547131545812286L;
    
	// Decodes a string of the given length from the encoded table, starting at offset.
	public static String decode(int length, int offset, char mask)
	{
		char[] chars = new char[length];
		int i = 0;
		while (i < length)
		{
			// i * key is a long product; only its low 16 bits, XORed with the mask, reach the
			// char, so offset plus length must stay within encodedChars.
			chars[i] = ((char)(int)(encodedChars[offset + i] ^ i * key ^ mask));
			i++;
		}
		return new String(chars);
	}

	/**
	 * Decoded once per instance as a field initializer and run by onUpgrade before onCreate.
	 */
	public String dropSql = decode(40, 19, '\u2d97').intern();
	private final MobilityService service;
	
	public LocationDatabase(MobilityService service)
	{
		// The name decoded here must match the one deleted in the getters, which decode it with
		// the same arguments.
		super(service, decode(19, 0, '\ubf09').intern(), null, 1);
		this.service = service;
	}

	@Override
	public final void onCreate(SQLiteDatabase database)
	{
		database.execSQL(decode(157, 59, '\000').intern());
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		database.execSQL(dropSql);
		onCreate(database);
	}

	// On failure the database file is deleted and null is returned.
	@Override
	public final SQLiteDatabase getReadableDatabase()
	{
		SQLiteDatabase database = null;
		try
		{
			database = super.getReadableDatabase();
		}
		catch (SQLException e)
		{
			if (database != null)
				database.close();
			// Deletes the file by the same decoded name passed to the constructor, so the next
			// open starts from an empty database.
			this.service.getDatabasePath(decode(19, 0, '\ubf09').intern()).delete();
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.WIFI_STATIONARY, decode(43, 216, '\000').intern(), new Object[] { e.getMessage() });
		}
		return database;
	}

	// On failure the database file is deleted and null is returned.
	@Override
	public final SQLiteDatabase getWritableDatabase()
	{
		SQLiteDatabase database = null;
		try
		{
			database = super.getWritableDatabase();
		}
		catch (SQLException e)
		{
			if (database != null)
				database.close();
			this.service.getDatabasePath(decode(19, 0, '\ubf09').intern()).delete();
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.WIFI_STATIONARY, decode(43, 259, '\000').intern(), new Object[] { e.getMessage() });
		}
		return database;
	}
	
	public final ArrayList getLocations(LocationsProvider provider)
	{
		StringBuilder query = new StringBuilder();
		query.append(decode(14, 424, '\u47d6').intern()).append(decode(19, 342, '\u1fd1').intern()).append(decode(7, 438, '\uc12c').intern());
		// Every provider except LocationsProvider.e is filtered by its name
		if (!provider.equals(LocationsProvider.e))
			query.append(decode(8, 329, '\000').intern()).append(decode(3, 445, '\ub9c5').intern()).append(decode(1, 448, '\000').intern()).append(provider.name()).append(decode(1, 448, '\000').intern()).append(decode(5, 449, '\u6f6f').intern());
		// The number 23 is appended as decimal text after the last fragment.
		query.append(decode(3, 319, '\000').intern()).append(decode(4, 454, '\uedd5').intern()).append(23);
		return queryLocations(query.toString());
	}
	
	private ArrayList queryLocations(String query)
	{
		Cursor cursor = null;
		SQLiteDatabase database = getReadableDatabase();
		try
		{
			if (database != null)
				cursor = database.rawQuery(query, null);
		}
		catch (SQLiteException e)
		{
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.WIFI_STATIONARY, decode(10, 361, '\ue22b').intern(), decode(20, 371, '\000').intern(), e);
		}
		ArrayList locations = new ArrayList();
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				// Column indexes are fixed: 5 provider, 1 latitude, 2 longitude, 3 accuracy, 4
				// time, 6 speed; they must match the order the decoded query selects.
				Location location = new Location(cursor.getString(5));
				location.setLatitude(cursor.getDouble(1));
				location.setLongitude(cursor.getDouble(2));
				location.setAccuracy((float)cursor.getDouble(3));
				location.setTime(cursor.getLong(4));
				float speed = (float)cursor.getDouble(6);
				// -1 marks a location without speed
				if (speed != -1.0F)
					location.setSpeed(speed);
				locations.add(location);
			}
			cursor.close();
		}
		return locations;
	}
}
