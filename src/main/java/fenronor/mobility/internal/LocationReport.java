/*
 * Holds one location snapshot with its confidence, ranked samples, activity and location types and
 * a label, and turns it into JSON through toJson. Every key and format string comes from decode,
 * which takes a length, an offset and a mask over the class's character table. toJson writes the
 * location fields and uses fixed values for a missing altitude, speed or bearing. It adds provider
 * extras for one provider only, drops samples whose names contain an excluded term, and nests the
 * two type lists. Any JSONException makes it log an error and return null.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import android.location.Location;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationReport
{

    private static char[] chars = {};
    /**
     * decode multiplies this key by each character's position, so position 0 gets no key mask.
     */
    private static long key = 971904535972525909L;
    private static int state = 0;
    private static int step = 1;

    public Location location;
    public float confidence;
    /**
     * toJson iterates samples, activityTypes and locationTypes without null checks, so all three
     * must be set before it is called.
     */
    public List<RankedItem> samples;
    public ArrayList activityTypes;
    public ArrayList locationTypes;
    public String label;
    public long timestamp;

    public LocationReport()
    {
        label = "";
        timestamp = System.currentTimeMillis();
        // Adding the default zone's offset at this instant makes timestamp local wall-clock
        // milliseconds rather than UTC; in a UTC+2 zone it is 7,200,000 ms ahead.
        this.timestamp += TimeZone.getDefault().getOffset(this.timestamp);
    }

    /**
     * Returns true if the lowercased string contains any entry of MobilityService.excludedTerms.
     * The terms themselves are not lowercased, so only lowercase terms can match, and an empty
     * list gives false.
     */
    private static boolean containsExcludedTerm(String s)
    {
        boolean excluded = false;
        String terms[] = MobilityService.excludedTerms;
        int index = 0;
        do
        {
            if(index >= terms.length)
            {
                break;
            }
            if(s.toLowerCase().contains(terms[index]))
            {
                excluded = true;
                break;
            }
            index++;
        } while(true);
        return excluded;
    }

    // Decodes a slice of the character table using the key and the given mask.
    private static String decode(int length, int offset, char mask)
    {
        char result[] = new char[length];
        int n = 0;
        do
        {
            if(n >= length)
            {
                break;
            }
            int k = step + 71;
            state = k % 128;
            if(k % 2 != 0);
            // Character n is chars[offset + n] XOR (key * n) XOR mask, cut to 16 bits. At n = 0
            // the key term is zero, so the first character is masked only by mask, and with mask
            // '\0' only the key term applies.
            result[n] = (char)(int)(chars[n + offset] ^ key * (long)n ^ (long)mask);
            n++;
        } while(true);
        return new String(result);
    }

    private JSONArray activitiesToJson()
    {
        JSONArray jsonarray = new JSONArray();
        Iterator iterator = activityTypes.iterator();
        while(iterator.hasNext())
        {
            int k = state + 27;
            step = k % 128;
            if(k % 2 == 0);
            UserStateActivityType userstateactivitytype = (UserStateActivityType)iterator.next();
            JSONObject jsonobject = new JSONObject();
            try
            {
                // Each activity type becomes a one-key object holding its enum name; if put
                // throws, that entry is skipped and the loop goes on.
                jsonobject.put(decode(12, 0, '\0').intern(), userstateactivitytype.name());
                jsonarray.put(jsonobject);
            }
            catch(JSONException jsonexception)
            {
                // entries that fail to serialize are skipped
            }
        }
        return jsonarray;
    }

    private JSONArray locationTypesToJson()
    {
        JSONArray jsonarray = new JSONArray();
        Iterator iterator = locationTypes.iterator();
        while(iterator.hasNext())
        {
            int k = state + 103;
            step = k % 128;
            if(k % 2 == 0);
            UserStateLocationType userstatelocationtype = (UserStateLocationType)iterator.next();
            JSONObject jsonobject = new JSONObject();
            try
            {
                // Built like the activity list, with a key read from the table slice that follows.
                jsonobject.put(decode(12, 12, '\0').intern(), userstatelocationtype.name());
                jsonarray.put(jsonobject);
            }
            catch(JSONException jsonexception)
            {
                // entries that fail to serialize are skipped
            }
        }
        return jsonarray;
    }

    public final JSONObject toJson()
    {
        JSONObject jsonobject = new JSONObject();
        try
        {
            // The key slices sit back to back in the table (0–11, 12–23, 24–31, 32–40 and on), and
            // the four-character slice at 59 is used twice as the number format.
            jsonobject.put(decode(8, 24, '\0').intern(), location.getLatitude());
            jsonobject.put(decode(9, 32, '\u125D').intern(), location.getLongitude());
            jsonobject.put(decode(8, 41, '\uD56E').intern(), location.getAccuracy());
            // Milliseconds become seconds with a fraction, so 1500 ms gives 1.5. Locale.US keeps a
            // period as the decimal separator whatever the device locale is.
            jsonobject.put(decode(10, 49, '\u7695').intern(), String.format(Locale.US, decode(4, 59, '\0').intern(), new Object[] {
                Double.valueOf((double)timestamp / 1000D)
            }));
            // The same format is applied to the fix time from Location.getTime, which is UTC
            // milliseconds, unlike the zone-shifted timestamp.
            jsonobject.put(decode(12, 63, '\0').intern(), String.format(Locale.US, decode(4, 59, '\0').intern(), new Object[] {
                Double.valueOf((double)location.getTime() / 1000D)
            }));
            String altitudeKey = decode(8, 75, '\0').intern();
            double altitude;
            if(!location.hasAltitude())
            {
                // A missing altitude is written as -9999 because real altitudes can be negative.
                // Speed and bearing use -1, because Android never reports either one as negative.
                altitude = -9999D;
            } else
            {
                int k = step + 77;
                state = k % 128;
                altitude = location.getAltitude();
            }
            jsonobject.put(altitudeKey, altitude);
            String speedKey = decode(5, 83, '\u7EE1').intern();
            double speed;
            if(location.hasSpeed())
            {
                speed = location.getSpeed();
            } else
            {
                speed = -1D;
            }
            jsonobject.put(speedKey, speed);
            String bearingKey = decode(7, 88, '\0').intern();
            double bearing;
            if(location.hasBearing())
            {
                int k = state + 1;
                step = k % 128;
                bearing = location.getBearing();
            } else
            {
                bearing = -1D;
            }
            jsonobject.put(bearingKey, bearing);
            jsonobject.put(decode(8, 95, '\u3466').intern(), location.getProvider());
            // Extras are read only for the provider whose name matches the slice at 103, and only
            // when the fix carries an extras bundle.
            if(location.getProvider().equals(decode(3, 103, '\0').intern()) && location.getExtras() != null)
            {
                int k = step + 33;
                state = k % 128;
                int count = location.getExtras().getInt(decode(10, 106, '\u3138').intern(), -1);
                // A missing key defaults to -1, so only a positive count is written; a count of 0
                // is left out too.
                if(count > 0)
                {
                    jsonobject.put(decode(8, 116, '\uC287').intern(), count);
                }
                float f = location.getExtras().getFloat(decode(6, 124, '\0').intern(), -1F);
                // A missing or zero float is left out in the same way.
                if(f > 0.0F)
                {
                    int m = step + 99;
                    state = m % 128;
                    jsonobject.put(decode(6, 130, '\u47B4').intern(), f);
                }
            }
            jsonobject.put(decode(3, 136, '\u1CAE').intern(), confidence);
            JSONArray jsonarray = new JSONArray();
            for(Iterator iterator = samples.iterator(); iterator.hasNext();)
            {
                int k = step + 71;
                state = k % 128;
                RankedItem rankeditem = (RankedItem)iterator.next();
                // Skipped samples leave the others in their original order.
                if(containsExcludedTerm(rankeditem.encodedName))
                {
                    continue;
                }
                jsonarray.put(rankeditem.toJson());
            }

            jsonobject.put(decode(8, 139, '\u8493').intern(), jsonarray);
            jsonobject.put(decode(14, 147, '\0').intern(), activitiesToJson());
            jsonobject.put(decode(13, 161, '\0').intern(), locationTypesToJson());
            jsonobject.put(decode(3, 174, '\0').intern(), label);
            return jsonobject;
        }
        catch(JSONException jsonexception)
        {
            // A single failing put gives up the whole object, so callers get null and must check
            // for it.
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(52, 177, '\0').intern());
        }
        return null;
    }

}
