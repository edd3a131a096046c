package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

// The packages table keys its rows by the package name's hash code (InstalledPackageStore.fillValues); the
// queries by id bind SqlUtils' ids as string arguments. Checked against a real SQLite table.
@RunWith(RobolectricTestRunner.class)
public class SqlUtilsTest {

	@Test
	public void idsOfPackageNamesSelectTheirRowsAsBoundArguments() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE packages (id INTEGER PRIMARY KEY, name TEXT)");
		// com.android.vending and com.whatsapp have negative hash codes
		ArrayList<String> installed = new ArrayList<String>(Arrays.asList("com.calraria.free", "com.android.vending",
				"com.whatsapp", "com.spotify.music"));
		ArrayList<Integer> ids = SqlUtils.hashCodes(installed);
		for (int i = 0; i < installed.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("id", ids.get(i));
			values.put("name", installed.get(i));
			db.insert("packages", null, values);
		}
		assertEquals(Integer.valueOf(-1046965711), ids.get(1));

		ArrayList<Integer> wanted = SqlUtils.hashCodes(new ArrayList<String>(Arrays.asList("com.whatsapp", "com.calraria.free")));
		// the caller adds the ids of the new packages to the list it got
		wanted.addAll(SqlUtils.hashCodes(new ArrayList<String>(Arrays.asList("com.android.vending", "not.installed"))));
		Cursor cursor = db.query("packages", new String[] { "name" }, "id IN (?,?,?,?)", SqlUtils.toSelectionArgs(wanted),
				null, null, "name");
		ArrayList<String> found = new ArrayList<String>();
		while (cursor.moveToNext()) {
			found.add(cursor.getString(0));
		}
		cursor.close();
		assertEquals(Arrays.asList("com.android.vending", "com.calraria.free", "com.whatsapp"), found);
		assertEquals(0, SqlUtils.toSelectionArgs(SqlUtils.hashCodes(new ArrayList<String>())).length);
		db.close();
	}
}
