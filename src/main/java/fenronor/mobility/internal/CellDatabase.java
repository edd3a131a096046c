package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public final class CellDatabase
{
	private static char[] keyChars = new char[] {};
	private static long key = -8365776536561099294L;
	public static int version = 1;
	private static CellDatabase instance = null;
	private Context context;
	public static final class CellDatabaseHelper extends SQLiteOpenHelper
	{
		private static long key = -5428614871236699667L;
		private static int numinstances = 1;

		@Override
		public final void onCreate(final SQLiteDatabase db)
		{
			db.execSQL(decodeString("").intern());
			db.execSQL(decodeString("").intern());
		}

		// The first four decoded chars act as a rolling key for the rest.
		private static String decodeString(final String src)
		{
			if ((numinstances + 5) % 2 != 0) { }
			final char srcchars[] = src.toCharArray();
			final char[] chars = CharPermuter.permute(key, srcchars);
			final int toXOR = 4;
			for (int i = toXOR; i < chars.length; i++)
			{
				chars[i] = (char) (chars[i] ^ chars[i % toXOR]
						^ ((i - toXOR) * key));
			}
			return new String(chars, toXOR, chars.length - toXOR);
		}

		CellDatabaseHelper(final Context context)
		{
			super(context, decodeString("").intern(), null, 1);
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			if ((((MobilityService.logFlags) & (MobilityService.debugFlag)) > 0))
				Log.w(decodeString("").intern(), decodeString("").intern()
						+ oldVersion + decodeString("").intern() + newVersion
						+ decodeString("").intern());
			db.execSQL(decodeString("").intern());
			db.execSQL(decodeString("").intern());
			onCreate(db);
		}
	}
	public CellDatabaseHelper helper;
	private CellDatabase(final Context context)
	{
		this.context = context;
		this.helper = new CellDatabaseHelper(context);
	}
	public static CellDatabase getInstance(final MobilityService service)
	{
		if (CellDatabase.instance == null)
		{
			CellDatabase.instance = new CellDatabase(service);
		}
		return CellDatabase.instance;
	}
	// Decodes an obfuscated string from a slice of the key table.
	public static String decodeChars(final int length, final int from,
			final char strip)
	{
		final char[] chars = new char[length];
		for (int i = 0; i < length; i++)
		{
			chars[i] = (char) (keyChars[from + i] ^ (i) * key ^ strip);
		}
		return new String(chars);
	}
	public final void insertNames(final ArrayList names, final int id)
	{
		for (int i = 0; i < names.size(); i++)
		{
			final String name = (String) names.get(i);
			if (((((MobilityService.logFlags) & (MobilityService.debugFlag)) > 0)))
				Log.i(decodeChars(5, 22, '\u57b3').intern(),
						decodeChars(11, 27, (char) 0).intern() + name
								+ decodeChars(1, 38, (char) 0).intern() + id);
			final SQLiteDatabase db = this.helper.getWritableDatabase();
			final ContentValues cv = new ContentValues();
			cv.put(decodeChars(2, 0, (char) 0).intern(), id);
			cv.put(decodeChars(4, 39, '\u3ad1').intern(), name);
			db.insert(decodeChars(8, 43, (char) 0).intern(), null, cv);
		}
	}
}
