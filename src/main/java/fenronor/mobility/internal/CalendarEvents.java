package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class CalendarEvents {

    public static ArrayList queryEvents(MobilityService service) {
        ArrayList entries = new ArrayList();
        boolean hasPermission = hasCalendarPermission(service);
        if (hasPermission) {
            ContentResolver contentResolver = service.getContentResolver();
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(decodeString('\u0000', 0, 20).intern(), Locale.ENGLISH);
            SimpleDateFormat dayFormat = new SimpleDateFormat(decodeString('\u7ad2', 20, 8).intern(), Locale.ENGLISH);
            String dayText = dayFormat.format(calendar.getTime());
            long eventStartTime = calendar.getTimeInMillis();
            SimpleDateFormat dateFormat = new SimpleDateFormat(decodeString('\u0000', 28, 17).intern(), Locale.ENGLISH);
            Calendar dayCalendar = Calendar.getInstance();
            Date dayStart = null;

            try {
                dayStart = dateFormat.parse(decodeString('\u0000', 45, 9).intern() + dayText);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            dayCalendar.setTime(dayStart);
            String eventRangeQuery = decodeString('\u0000', 54, 33).intern() + eventStartTime + decodeString('\u0000', 87, 5).intern() + decodeString('\u0000', 92, 7).intern() + decodeString('\u141e', 99, 2).intern() + dayCalendar.getTimeInMillis() + decodeString('\ucfe6', 101, 1).intern();
            Cursor cursor = contentResolver.query(CalendarContract.Events.CONTENT_URI, new String[]{decodeString('\u0000', 92, 7).intern(), decodeString('\u2d84', 102, 13).intern()}, eventRangeQuery, null, decodeString('\u0000', 92, 7).intern());

            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        TimedAddress timedAddress = new TimedAddress();
                        long startTime = cursor.getLong(0);
                        String location = cursor.getString(1);
                        timedAddress.time = startTime;
                        timedAddress.address = location;
                        entries.add(timedAddress);
                    }
                }
            } catch (Exception e) {
                Log.d(decodeString('\u0000', 115, 5).intern(), "", e);
                return entries;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }


        }


        return entries;
    }

    private static boolean hasCalendarPermission(MobilityService service) {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= 14) {
            String permission = decodeString('\u0000', 120, 32).intern();

            try {
                if (service.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                }
            } catch (Throwable e) {
                return granted;
            }
        }

        return granted;
    }
    private static char[] keyChars;
    static {
        keyChars = new char[]{};
    }
    private static long key = 955830307589341823L;

    // XORs a slice of keyChars with its position times the key and the start char
    private static String decodeString(char hashStart,int keyValue, int byteLength) {
        char[] result=new char[byteLength];
        for (int i=0;i< result.length;i++) {
            result[i]=(char) (keyChars[keyValue + i] ^ i * key ^ hashStart);
        }
        return new String(result);

    }

}
