package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LocationCache {

	private static char[] data = {};
	private static long key = 3057471162205893636L;

	public DatabaseHelper helper;
	private MobilityService service;
	private static LocationCache instance = null;
	private final int maxEntries = 50;
	public static final class DatabaseHelper extends SQLiteOpenHelper {
		private static char[] data = {};
		private static long key = 2000559274342796444L;

		DatabaseHelper(MobilityService context) {
			super(context, decode(21, 0, '\uee68').intern(), null /*cursorfactory*/, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(decode(334, 21, '\ue99f').intern());
			db.execSQL(decode(75, 355, '\0').intern());
			db.execSQL(decode(115, 430, '\0').intern());
		}

		// Decodes an obfuscated string from the packed character table.
		private static String decode(int length, int offset, char mask) {
			char[] chars = new char[length];
			for (int i = 0; i < length; i++) {
				chars[i] = (char) (data[offset + i] ^ i * key ^ mask);
			}
			return new String(chars);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if ((MobilityService.logFlags&MobilityService.debugFlag) > 0)
				Log.w(decode(8, 545, '\0').intern(), decode(32, 553, '\0').intern() + oldVersion
						+ decode(4, 585, '\uceee').intern() + newVersion + decode(33, 589, '\0').intern());
			db.execSQL(decode(29, 622, '\u4c30').intern());
			db.execSQL(decode(29, 651, '\0').intern());
			db.execSQL(decode(36, 680, '\u6c52').intern());
			onCreate(db);
		}
	};



	private LocationCache(MobilityService service) {
		this.service = service;
		helper = new DatabaseHelper(service);
	}
	public static LocationCache getInstance(MobilityService activity) {
		if (instance == null) {
			instance = new LocationCache(activity);
		}
		return instance;
	}

	// Decodes an obfuscated string from the packed character table.
	public static String decode(int length, int offset, char mask) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = (char) (data[offset + i] ^ i * key ^ mask);
		}
		return new String(chars);
	}

	private static String join(ArrayList<String> array) {
		String arrayString = "";
		if(array.size() > 0) {
			for(int i = 0 ; i < array.size() ; i++) {
				arrayString += array.get(i) + decode(1, 0, '\0').intern();
			}
			arrayString = arrayString.substring(0, arrayString.length()-1);
		}
		return arrayString;
	}

	private static ArrayList<String> split(String arrayString) {
		ArrayList<String> array = new ArrayList<String>();
		String [] elements = arrayString.split(decode(1, 0, '\0').intern());
		for (int i = 0 ; i < elements.length; i++) {
			array.add(elements[i]);
		}
		return array;
	}

	public void saveRoute(ArrayList<String> path, Location loc)
	{



		SQLiteDatabase db = helper.getWritableDatabase();
		String pathString = join(path);
		if ((MobilityService.logFlags&MobilityService.debugFlag) > 0)
			Log.i(decode(10, 1, '\udddc').intern(), decode(12, 11, '\u83d3').intern()+pathString);

		ContentValues values = new ContentValues();
		values.put(decode(8, 23, '\0').intern(), pathString);
		long rowId = db.insert(decode(8, 31, '\0').intern(), null, values); 

		if(null != loc){
			ContentValues locationValues = new ContentValues();
			locationValues.put(decode(2, 39, '\ucd24').intern(), rowId);
			locationValues.put(decode(3, 41, '\0').intern(), loc.getLatitude());
			locationValues.put(decode(3, 44, '\u5750').intern(), loc.getLongitude());
			locationValues.put(decode(3, 47, '\ubf68').intern(), 1);
			db.insert(decode(15, 50, '\uf483').intern(),null,locationValues);
		}
	}

	public void updateRoute(int id, ArrayList<String> path) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String pathString = join(path);
		ContentValues values = new ContentValues();
		values.put(decode(8, 23, '\0').intern(), pathString);
		db.update(decode(8, 31, '\0').intern(), values, decode(3, 65, '\ua862').intern() + id, null); 

	}

	private void insertCount(String path, int hour) {
		if ((MobilityService.logFlags&MobilityService.debugFlag) > 0)
			Log.i(decode(10, 1, '\udddc').intern(), decode(11, 68, '\0').intern()+path+decode(1, 0, '\0').intern()+hour);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(decode(7, 79, '\0').intern(), path);
		values.put(decode(1, 86, '\0').intern() + hour, 1);
		db.insert(decode(8, 23, '\0').intern(), null, values); 
	}

	public void incrementCount(String path, int hour) {
		int count;
		if ((MobilityService.logFlags&MobilityService.debugFlag) > 0)
			Log.i(decode(10, 1, '\udddc').intern(), decode(19, 87, '\u6f75').intern()+path+decode(1, 0, '\0').intern()+hour);
		int current = findCount(path, hour);
		int total = sumCounts(path);
		if (current != -1) {
			count = current;
			count++;
			if (total >= 167) {
				return;
			}
			if ((MobilityService.logFlags&MobilityService.debugFlag) > 0)
				Log.i(decode(10, 1, '\udddc').intern(), decode(14, 131, '\0').intern()+path+decode(1, 0, '\0').intern()+hour+decode(1, 0, '\0').intern()+count);
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(decode(1, 86, '\0').intern() + hour, count);
			db.update(decode(8, 23, '\0').intern(), values, decode(7, 79, '\0').intern() + "=?", new String[]{path}); 
		}
		else {
			insertCount(path, hour);
		}
	}

	public void deleteSingletons(HashMap<String, Map<Integer, Integer>> counts) {
		Set<String> paths = counts.keySet();
		Iterator<String> pathi = paths.iterator();
		while (pathi.hasNext()) {
			String spath = pathi.next();
			Map<Integer, Integer> scounts = counts.get(spath); 
			int scsum = 0;
			Set<Integer> hours = scounts.keySet();
			Iterator<Integer> hourIt = hours.iterator();
			while (hourIt.hasNext()) {
				scsum += scounts.get(hourIt.next());
			}
			if (scsum == 1) {
				if ((MobilityService.logFlags&MobilityService.debugFlag) > 0)
					Log.i(decode(10, 1, '\udddc').intern(), decode(15, 106, '\0').intern()+spath);
				SQLiteDatabase db = helper.getWritableDatabase();
				db.delete(decode(8, 23, '\0').intern(), decode(7, 79, '\0').intern() + "=?", new String[]{spath});
				//the path being a singleton, it should be removed from the routes too
				removeFromRoutes(spath);
			}
		}
	}
	private void removeFromRoutes(String spath)
	{
		ArrayList<SampleBatch> routes = loadRoutes();
		for(int i = 0;i<routes.size();i++){
			ArrayList<String> samples = (routes.get(i).samples);
			if(samples.contains(spath)){
				samples.remove(spath);
				updateRoute(routes.get(i).id,samples);
			}

		}

	}
	public ArrayList<SampleBatch> loadRoutes() 
	{
		if ((MobilityService.logFlags&MobilityService.debugFlag) > 0)
			Log.i(decode(10, 1, '\udddc').intern(), decode(12, 145, '\u14b6').intern());
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<SampleBatch> routes = new ArrayList<SampleBatch>();

		Cursor cursor;
		String sql = decode(34, 157, '\u5c2f').intern();
		cursor = db.rawQuery(sql, null);
		if ( (cursor != null) && (!cursor.isClosed()) ) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);
				String samples = cursor.getString(1);
				if ((MobilityService.logFlags&MobilityService.debugFlag) > 0)
					Log.i(decode(10, 1, '\udddc').intern(), decode(8, 191, '\u2f3d').intern()+id+decode(1, 0, '\0').intern()+samples);
				ArrayList<String> array = split(samples);
				SampleBatch route = new SampleBatch(id, array);
				fillStats(route);
				routes.add(route);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return routes;
	}
	public SampleBatch loadRoute(int id){
		if ((MobilityService.logFlags&MobilityService.debugFlag) > 0)
			Log.i(decode(10, 1, '\udddc').intern(), decode(10, 199, '\0').intern());
		SQLiteDatabase db = helper.getReadableDatabase();

		SampleBatch route= new SampleBatch(id,null);

		Cursor cursor;

		cursor = db.rawQuery(decode(51, 209, '\0').intern()+id, null);
		if ( (cursor != null) && (!cursor.isClosed()) ) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				double longitude = cursor.getDouble(0);
				double latitude = cursor.getDouble(1);
				int accuracy = cursor.getInt(2);
				route.longitude = longitude;
				route.latitude= latitude;
				route.accuracy= accuracy;

				cursor.moveToNext();
			}
			cursor.close();
		}
		return route;
	}
	private void fillStats(SampleBatch route) {
		if ((MobilityService.logFlags&MobilityService.debugFlag) > 0)
			Log.i(decode(10, 1, '\udddc').intern(), decode(22, 260, '\0').intern());
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor;
		cursor = db.rawQuery(decode(51, 209, '\0').intern()+route.id, null);
		if ( (cursor != null) && (!cursor.isClosed()) ) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				double longitude = cursor.getDouble(0);
				double latitude = cursor.getDouble(1);
				int accuracy = cursor.getInt(2);
				route.longitude = longitude;
				route.latitude= latitude;
				route.accuracy= accuracy;

				cursor.moveToNext();
			}
			cursor.close();
		}
	}

	public HashMap<String, Map<Integer, Integer>> loadCounts() 
	{
		SQLiteDatabase db = helper.getReadableDatabase();
		HashMap<String, Map<Integer, Integer>> counts = new HashMap<String, Map<Integer, Integer>>();

		Cursor cursor;
		String sql = decode(139, 282, '\ubb5a').intern();
		cursor = db.rawQuery(sql, null);
		if ( (cursor != null) && (!cursor.isClosed()) ) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Map<Integer, Integer> scounts = new HashMap<Integer, Integer>();
				String spath = cursor.getString(0);
				for (int i = 0; i < 24; i++) {
					scounts.put(i, cursor.getInt(i+1));
				}
				counts.put(spath, scounts);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return counts;
	}

	private int findCount(String path, int hour) {
		if ((MobilityService.logFlags&MobilityService.debugFlag) > 0)
			Log.i(decode(10, 1, '\udddc').intern(), decode(16, 421, '\u9745').intern()+path+decode(1, 0, '\0').intern()+hour);
		SQLiteDatabase db = helper.getReadableDatabase();
		int count = -1;
		Cursor cursor;
		String sql = decode(8, 437, '\u558b').intern() + hour + decode(30, 445, '\0').intern();
		if ((MobilityService.logFlags&MobilityService.debugFlag) > 0)
			Log.i(decode(10, 1, '\udddc').intern(),decode(6, 475, '\u94ec').intern()+sql);
		try {
			cursor = db.rawQuery(sql, new String[]{path});
			cursor.moveToFirst();	
		} catch (SQLiteException e) {

			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(42, 481, '\0').intern(), e.getMessage());
			cursor = null;
		}
		if ( (cursor != null) && (!cursor.isClosed()) ) {
			if ((MobilityService.logFlags&MobilityService.debugFlag) > 0)
				Log.i(decode(10, 1, '\udddc').intern(), decode(13, 523, '\0').intern()+cursor.getCount());
			if (cursor.getCount() > 0) {
				while (!cursor.isAfterLast()) {
					count = cursor.getInt(0);
					cursor.moveToNext();
				}
			}
			cursor.close();
			if ((MobilityService.logFlags&MobilityService.debugFlag) > 0)
				Log.i(decode(10, 1, '\udddc').intern(), decode(7, 536, '\u95bb').intern()+count);
		}
		return count;
	}

	private int sumCounts(String path) {
		if ((MobilityService.logFlags&MobilityService.debugFlag) > 0)
			Log.i(decode(10, 1, '\udddc').intern(), decode(21, 543, '\0').intern()+path);
		SQLiteDatabase db = helper.getReadableDatabase();
		int sum = 0;
		Cursor cursor;
		String sql = decode(145, 564, '\ud503').intern();
		if ((MobilityService.logFlags&MobilityService.debugFlag) > 0)
			Log.i(decode(10, 1, '\udddc').intern(),decode(6, 475, '\u94ec').intern()+sql);
		cursor = db.rawQuery(sql, new String[]{path});
		if ( (cursor != null) && (!cursor.isClosed()) ) {
			cursor.moveToFirst();	
			if ((MobilityService.logFlags&MobilityService.debugFlag) > 0)
				Log.i(decode(10, 1, '\udddc').intern(), decode(13, 523, '\0').intern()+cursor.getCount());
			if (cursor.getCount() > 0) {
				while (!cursor.isAfterLast()) {
					sum += cursor.getInt(0);
					cursor.moveToNext();
				}
			}
			cursor.close();
			if ((MobilityService.logFlags&MobilityService.debugFlag) > 0)
				Log.i(decode(10, 1, '\udddc').intern(), decode(7, 536, '\u95bb').intern()+sum);
		}
		return sum;
	}
	public String describe()
	{
		StringBuffer sb = new StringBuffer();
		List<SampleBatch> routes = loadRoutes();
		Map<String, Map<Integer, Integer>> counts = loadCounts();
		sb.append(decode(9, 709, '\0').intern());
		for (int i = 0; i < routes.size(); i++) {
			SampleBatch route = routes.get(i);
			List<String> samples = route.samples;
			sb.append(decode(8, 718, '\u59b8').intern() + route.id + decode(1, 726, '\u1e56').intern());
			for (int j = 0; j < samples.size(); j++) {
				sb.append(samples.get(j) + decode(1, 727, '\u43fa').intern());
			}
			sb.append(decode(1, 726, '\u1e56').intern());
			sb.append(decode(9, 728, '\uc313').intern()+route.longitude+decode(1, 0, '\0').intern()+route.latitude);
			sb.append(decode(1, 726, '\u1e56').intern());
		}
		sb.append(decode(14, 737, '\ucdc3').intern());
		Set<String> paths = counts.keySet();
		Iterator<String> pathi = paths.iterator();
		while (pathi.hasNext()) {
			String spath = pathi.next();
			sb.append(decode(8, 751, '\0').intern()+spath+decode(1, 726, '\u1e56').intern());
			Map<Integer, Integer> scounts = counts.get(spath); 
			Set<Integer> hours = scounts.keySet();
			Iterator<Integer> hourIt = hours.iterator();
			while (hourIt.hasNext()) {
				int hour = hourIt.next();
				sb.append(decode(5, 759, '\uf8dd').intern()+hour+decode(7, 764, '\u4990').intern()+scounts.get(hour)+decode(1, 727, '\u43fa').intern());
			}
			sb.append(decode(1, 726, '\u1e56').intern());
		}
		return sb.toString();
	}
}
