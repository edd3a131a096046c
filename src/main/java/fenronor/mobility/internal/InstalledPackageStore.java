/*
 * Mirrors the device's installed packages into one database table, storing each package name
 * alongside its hash code. syncInstalled compares the package manager's list with the names read
 * back by loadPackageNames, inserts new packages and flags vanished ones through markDeleted.
 * syncPackages inserts unknown names and stamps the current time on each given package. Table,
 * column, selection and SQL strings all come from decryptString, so they all depend on the shared
 * keyChars and keyMask. Writes run in a transaction that commits only when its whole loop
 * finishes.
 */
package fenronor.mobility.internal;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class InstalledPackageStore {
  private static char[] keyChars = {};

  private static long keyMask = -6815053658882450160L;

  /**
   * Built once at class load. loadPackageNames passes it as its selection arguments, and
   * fillValues writes the same string into each new row under decryptString(6, 39, '\0').
   */
  private static final String[] filterArgs =
      {decryptString(9, 45, '\0').intern()};

  private DatabaseHelper helper;

  public InstalledPackageStore(DatabaseHelper helper) {
    this.helper = helper;
  }

  /**
   * Returns null if the package manager throws. Otherwise it returns the ids of changed packages,
   * or the ids of every installed package on a first run.
   */
  public final ArrayList<Integer> syncInstalled(@NonNull
      PackageManager packageManager) {
    ArrayList<Integer> packageUids = null;
    List<PackageInfo> packageInfos;
    try {
      packageInfos = packageManager.getInstalledPackages(0);
    } catch (Throwable e) {
      return packageUids;
    }
    ArrayList<String> installed = new ArrayList(packageInfos.size());
    Iterator iterator = packageInfos.iterator();
    while (iterator.hasNext())
    {
      PackageInfo packageInfo = (PackageInfo)iterator.next();
      installed.add(packageInfo.packageName);
    }
    ArrayList<String> existing = loadPackageNames();
    // A null or empty stored list is treated as a first run, so the full PackageInfo list is
    // inserted without a second lookup per package.
    if ((existing != null) && (!existing.isEmpty()))
    {
      ArrayList<String> added = (ArrayList)installed.clone();
      added.removeAll(existing);
      // removeAll changes existing in place, leaving only names no longer installed; e.g.
      // installed [a, b, c] and stored [b, c, d] give added [a] and existing [d].
      existing.removeAll(installed);
      insertPackages(added, packageManager);
      ArrayList<Integer> deleted = SqlUtils.hashCodes(existing);
      markDeleted(deleted);
      // packageUids and deleted are the same list, so the addAll below makes the result hold
      // removed ids first and then added ids: [d, a] in the example.
      packageUids = deleted;
      deleted.addAll(SqlUtils.hashCodes(added));
    }
    else
    {
      insertPackageInfos(packageInfos);
      packageUids = SqlUtils.hashCodes(installed);
    }
    return packageUids;
  }

  /**
   * When loadPackageNames returns null, nothing is inserted and null is returned. An empty stored
   * list instead makes every given name count as added. The timestamp update runs for every given
   * name either way.
   */
  public final ArrayList<Integer> syncPackages(@NonNull
      ArrayList<String> packageNames, @NonNull
      PackageManager packageManager) {
    ArrayList<String> existing = loadPackageNames();
    ArrayList<Integer> uids = SqlUtils.hashCodes(packageNames);
    ArrayList<Integer> foregrounded = null;
    if (existing != null) {
      ArrayList<String> added = (ArrayList)packageNames.clone();
      added.removeAll(existing);
      insertPackages(added, packageManager);
      foregrounded = SqlUtils.hashCodes(added);
    }
    if (!uids.isEmpty()) {
      SQLiteDatabase db = helper.getWritableDatabase();
      StringBuilder sb = new StringBuilder();
      // One timestamp is taken before the loop, so every row touched in this call gets the same
      // value.
      double time = System.currentTimeMillis();
      db.beginTransaction();
      try {
        Iterator iterator = uids.iterator();
        while (iterator.hasNext()) {
          Integer uid = (Integer)iterator.next();
          // The time is bound first and the id second, and the same StringBuilder is passed on
          // each pass.
          db.execSQL(SqlUtils.buildUpdateSql(sb), new Object[] {Double.valueOf(time), uid});
        }
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    }
    return foregrounded;
  }

  /**
   * Returns null when the query throws. Otherwise the caller owns the cursor and must close it.
   */
  public final Cursor queryByIds(String[] columns,
      ArrayList<Integer> ids) {
    SQLiteDatabase db = helper.getReadableDatabase();
    Cursor cursor;
    try {
      cursor = db.query(decryptString(10, 0, '\0')
          .intern(), columns, SqlUtils.buildInSelection(ids.size()),
          SqlUtils.toSelectionArgs(ids), null, null, null);
    } catch (SQLiteException e) {
      return null;
    }
    return cursor;
  }

  /**
   * Reads the chosen columns of every row with no selection, and returns null on SQLiteException.
   */
  public final Cursor queryColumns(String[] columns)
  {
    SQLiteDatabase db = helper.getReadableDatabase();
    try
    {
      return db
              .query(decryptString(10, 0, '\000').intern(), columns, null, null, null, null, null);
    }
    catch (SQLiteException e)
    {
      return null;
    }
  }

  @Nullable
  private ArrayList<String> loadPackageNames()
  {
    // The placeholder in this selection is filled from filterArgs.
    String selection = decryptString(8, 10, '\uccf3')
            .intern();
    SQLiteDatabase db = helper
            .getReadableDatabase();
    Cursor cursor;
    ArrayList<String> result;
    try
    {
      cursor = db
              .query(decryptString(10, 0, '\000').intern(), ConfigKeys.nameColumns, selection, filterArgs,
                      null, null, null);
      if (cursor == null) {
        return null;
      }
      // The method returns null rather than an empty list when the query fails or yields no
      // cursor, and syncInstalled and syncPackages each treat null differently.
      result = new ArrayList<>(cursor.getCount());
    }
    catch (SQLiteException e)
    {
      return null;
    }
    // A read failure keeps the names collected so far
    try
    {
      while (cursor.moveToNext()) {
        result.add(cursor.getString(0));
      }
      cursor.close();
    }
    catch (SQLiteException e) {}
    return result;
  }

  /**
   * Returns before touching the database when there is nothing to add. Each name is looked up
   * again because only names are known here.
   */
  private void insertPackages(ArrayList<String> packageNames, PackageManager packageManager)
  {
    if (packageNames.isEmpty()) {
      return;
    }
    int sdkInt = Build.VERSION.SDK_INT;
    SQLiteDatabase db = helper
            .getWritableDatabase();
    db.beginTransaction();
    // One ContentValues is reused for every row. fillValues puts the same ten keys each time, so
    // nothing from the previous package survives.
    ContentValues values = new ContentValues();
    try
    {
      Iterator<String> iterator = packageNames.iterator();
      while (iterator.hasNext())
      {
        String current = iterator.next();
        PackageInfo packageInfo;
        try
        {
          packageInfo = packageManager.getPackageInfo(current, 0);
        }
        catch (Throwable e)
        {
          // Packages that can no longer be resolved are skipped
          continue;
        }
        fillValues(sdkInt, values, packageInfo);
        db.insert(decryptString(10, 0, '\000').intern(), null, values);
      }
      // Reached only if the loop completes. Any exception skips it, so endTransaction discards
      // every row of this call.
      db.setTransactionSuccessful();
    }
    finally
    {
      db.endTransaction();
    }
  }

  /**
   * Unlike insertPackages, it has no empty check and does no per-package lookup, since the caller
   * already holds full PackageInfo objects.
   */
  private void insertPackageInfos(List<PackageInfo> systemPackages)
  {
    int sdkInt = Build.VERSION.SDK_INT;
    SQLiteDatabase db = helper
            .getWritableDatabase();
    db.beginTransaction();
    ContentValues values = new ContentValues();
    try
    {
      Iterator<PackageInfo> iterator = systemPackages.iterator();
      while (iterator.hasNext())
      {
        fillValues(sdkInt, values, (PackageInfo)iterator.next());
        db.insert(decryptString(10, 0, '\000').intern(), null, values);
      }
      db.setTransactionSuccessful();
      return;
    }
    finally
    {
      db.endTransaction();
    }
  }

  /**
   * Install and update times stay 0 below API 9, the stopped flag stays false below API 12, and
   * the last three keys always get 0 from j.
   */
  private static void fillValues(int sdkInt, ContentValues values, PackageInfo packageInfo)
  {
    int j = 0;
    long firstInstallTime = 0L;
    long lastUpdateTime = 0L;
    boolean isSystem;

    boolean isStopped;
    switch ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 0)
    {
      default:
        isSystem = true;
        break;
      case 0:
        isSystem = false;
        break;
    }
    // Only the default branch copies the times. Case 64 is reached below API 9, or by
    // fall-through, and leaves both at 0.
    switch (sdkInt >= 9 ? 31 : 64)
    {
      default:
        firstInstallTime = packageInfo.firstInstallTime;
        lastUpdateTime = packageInfo.lastUpdateTime;
      case 64:
    }
    // FLAG_STOPPED is available from API 12
    switch (sdkInt >= 12 ? 108 : 0)
    {
      default:
        switch ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0 ? 120 : 0)
        {
          default:
            isStopped = true;
            break;
          case 0:
            isStopped = false;
            break;
        }
        break;
      case 0:
        isStopped = false;
    }
    values.put(decryptString(3, 18, '\uf642')
            .intern(), Integer.valueOf(packageInfo.packageName.hashCode()));

    values.put(decryptString(12, 21, '\ua4b0')
            .intern(), packageInfo.packageName);

    values.put(decryptString(6, 33, '\u7c98')
            .intern(), Boolean.valueOf(isSystem));

    // This value equals the sole element of filterArgs; markDeleted later overwrites the same key
    // with a different string.
    values.put(decryptString(6, 39, '\000')
            .intern(), decryptString(9, 45, '\000').intern());

    values.put(decryptString(16, 54, '\000')
            .intern(), Long.valueOf(firstInstallTime));

    values.put(decryptString(14, 70, '\000')
            .intern(), Long.valueOf(lastUpdateTime));

    values.put(decryptString(7, 84, '\u1e3b')
            .intern(), Boolean.valueOf(isStopped));

    values.put(decryptString(14, 91, '\u1b0b')
            .intern(), Integer.valueOf(j));

    values.put(decryptString(13, 105, '\000')
            .intern(), Integer.valueOf(j));

    values.put(decryptString(7, 118, '\uc225')
            .intern(), Integer.valueOf(j));
  }

  /**
   * Each id is bound as text into the where clause, and the matching row gets the same fixed
   * value. An id with no matching row changes nothing.
   */
  private void markDeleted(ArrayList<Integer> uids)
  {
    if (uids.isEmpty()) {
      return;
    }
    String whereClause = decryptString(6, 125, '\000')
            .intern();
    SQLiteDatabase db = helper
            .getWritableDatabase();
    db.beginTransaction();
    try
    {
      ContentValues values = new ContentValues();
      Iterator<Integer> iterator = uids.iterator();
      while (iterator.hasNext())
      {
        Integer current = (Integer)iterator.next();
        values.put(decryptString(6, 39, '\000')
                .intern(), decryptString(11, 131, '\000').intern());

        db.update(decryptString(10, 0, '\000')
                .intern(), values, whereClause, new String[] { String.valueOf(current) });
      }
      db.setTransactionSuccessful();
      return;
    }
    finally
    {
      db.endTransaction();
    }
  }

  /**
   * Runs one fixed statement, outside any transaction, before handing the same writable database
   * to helper.onCreate.
   */
  public final void recreate()
  {
    SQLiteDatabase db = helper
            .getWritableDatabase();
    db.execSQL(decryptString(31, 142, '\u79ba')
            .intern());
    helper.onCreate(db);
  }

  // Decodes an obfuscated string stored in keyChars
  static String decryptString(int length, int offset, char mask)
  {
    // Reads keyChars[offset] through keyChars[offset + length - 1], so that range must exist; e.g.
    // length 3 and offset 18 read indices 18, 19 and 20.
    char[] res = new char[length];
    for (int i = 0; i < length; i++) {
      // Each char is the stored char XOR mask XOR the low 16 bits of keyMask times its position.
      // Position 0 uses only the stored char XOR mask, since keyMask * 0 is 0.
      res[i] = ((char)(keyMask * i ^ keyChars[(offset + i)] ^ mask));
    }
    return new String(res);
  }
}
