/*
 * Keeps serialized attribute objects in a SQLite table keyed by tag, with a few flags and a
 * timestamp in shared preferences. saveAttribute turns an attribute into bytes with Java object
 * serialization and inserts or replaces its row, and loadAttributes reads the rows back into
 * tag/attribute pairs. The overridden database getters delete the database file and return null
 * when opening fails, so callers here check for null first. The upgraded flag is raised when
 * onUpgrade drops the table or a stored record fails to deserialize.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.userprofile.attributes.BaseAttribute;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public final class AttributeDatabase extends SQLiteOpenHelper {
	/**
	 * Raising this makes the helper call onUpgrade on existing databases, which drops and
	 * recreates the table and so discards every stored attribute.
	 */
	private static final int version = 4;
	private final MobilityService service;
	SharedPreferences prefs;
	private String dropTableSql = decode(32, 11, '\0').intern();
	/**
	 * Overwritten from preferences in the constructor, where a missing key also yields true.
	 */
	boolean fullRescanPending = true;
	boolean upgraded = false;

	public AttributeDatabase(final MobilityService service) {
		super(service, decode(11, 0, '\u3f84').intern(), null, version);
		this.service = service;

		prefs = this.service.getSharedPreferences(decode(18, 43, '\u7f8a').intern(), 0);
		fullRescanPending = prefs.getBoolean(decode(12, 61, '\000').intern(), true);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL(decode(76, 73, '\000').intern());
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Stored data is thrown away rather than migrated, and this flag records that.
		upgraded = true;
		db.execSQL(dropTableSql);
		onCreate(db);
	}

	@Override
	public final SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase result = null;
		try {
			result = super.getReadableDatabase();
		} catch (final SQLException ex) {
			if (result != null) {
				result.close();
			}
			// The database could not be opened, so its file is removed.
			service.getDatabasePath(decode(11, 0, '\u3f84').intern()).delete();
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(43, 149, '\000').intern(),
					ex.getMessage());
		}
		// Null here means opening failed and the file was deleted.
		return result;
	}

	@Override
	public final SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase result = null;
		try {
			result = super.getWritableDatabase();
		} catch (final SQLException ex) {
			if (result != null) {
				result.close();
			}
			// The database could not be opened, so its file is removed.
			service.getDatabasePath(decode(11, 0, '\u3f84').intern()).delete();
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(43, 192, '\000').intern(),
					ex.getMessage());
		}
		return result;
	}

	final void removeAttribute(final String tag) {
		final SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			db.delete(decode(11, 235, '\000').intern(), decode(11, 246, '\uc88e').intern(),
					new String[] { tag });
		}
	}

	final void saveAttribute(final String tag, final BaseAttribute attribute) {
		final SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			final ContentValues values = new ContentValues();
			values.put(decode(9, 257, '\u8c42').intern(), tag);
			// serializeAttribute returns null on an IOException, so that null is what gets stored
			// for this attribute.
			values.put(decode(4, 266, '\000').intern(), serializeAttribute(attribute));
			// CONFLICT_REPLACE means a conflicting row is replaced instead of the insert failing.
			db.insertWithOnConflict(decode(11, 235, '\000').intern(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	@NonNull
	public final ArrayList<Pair<String,BaseAttribute>> loadAttributes() {
		final String sql = decode(25, 270, '\uB196').intern();
		final ArrayList<Pair<String,BaseAttribute>> attributes = new ArrayList<>();
		final SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return attributes;
		}
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			if (c != null) {
				while (c.moveToNext()) {
					final String tag = c.getString(0);
					// Column 0 must be the tag and column 1 the blob, so the query's select order
					// matters.
					final BaseAttribute attribute = deserializeAttribute(tag, c.getBlob(1));
					if (attribute != null) {
						attributes.add(Pair.create(tag, attribute));
					} else {
						ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(12, 295, '\0').intern(),
								decode(35, 307, '\0').intern(), tag != null ? tag : "");
						// A record that cannot be read aborts the whole load.
						return null;
					}
				}
			} else {
				return null;
			}
		} catch (final SQLiteException ex) {
			// A SQLite error is only logged, and the pairs gathered so far are returned, unlike an
			// unreadable record, which yields null.
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(12, 295, '\0').intern(),
					decode(38, 342, '\000').intern(), ex);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return attributes;
	}

	private BaseAttribute deserializeAttribute(final String tag, final byte[] data) {
		ObjectInput input = null;
		try {
			input = new ObjectInputStream(new ByteArrayInputStream(data));
			final Object o = input.readObject();
			// An object of another type yields null without setting upgraded, which only the
			// exception path does.
			if (!(o instanceof BaseAttribute)) {
				return null;
			}

			return (BaseAttribute) o;
		} catch (final Exception ex) {
			upgraded = true;
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(12, 295, '\0').intern(),
					decode(30, 380, '\u3c87').intern(),
					tag == null ? "" : tag, Log.getStackTraceString(ex));
			return null;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (final IOException ex) {
			}
		}
	}

	private static byte[] serializeAttribute(final BaseAttribute attribute) {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.reset();
		ObjectOutput output = null;
		try {
			output = new ObjectOutputStream(bos);
			output.writeObject(attribute);
			// The flush pushes the object stream's buffered bytes into bos before toByteArray
			// reads them.
			output.flush();

			return bos.toByteArray();
		} catch (final IOException e) {
			return null;
		} finally {
			try {
				bos.close();
			} catch (final IOException ex) {
			}
		}
	}

	public final void setTimestamp(final long timestamp) {
		// commit writes synchronously before returning.
		prefs.edit().putLong(decode(14, 410, '\u65dd').intern(), timestamp).commit();
	}

	public final void resetAll() {
		// Clears every key in this preferences file, including the rescan flag and timestamp, but
		// leaves the in-memory fields unchanged.
		service.getSharedPreferences(decode(18, 43, '\u7f8a').intern(), 0).edit().clear().commit();
		final SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			// Dropping and recreating empties the table without a version change, so onUpgrade
			// does not run and upgraded stays as it was.
			db.execSQL(dropTableSql);
			onCreate(db);
		}
	}

	private static char[] decodeTable = {};
	
	private static long decodeKey = -6584638409979763505l;

	private static int seedA = 0;
	private static int seedB = 1;

	// Decodes an obfuscated string from the character table.
	static String decode(int len, int offset, char converter) {
		final char[] chars = new char[len];
		for (int index = 0; index < len; index++) {
			final int counter = seedB + 45;
			seedA = counter % 128;
			chars[index] = (char) (decodeTable[offset + index] ^ index * decodeKey ^ converter);
		}
		return new String(chars);
	}

}
