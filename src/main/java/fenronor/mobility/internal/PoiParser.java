/*
 * Turns a JSON text into a list of POI objects. parsePois reads an array stored under one
 * top-level key. For each element it pulls an id, several strings, a layer number and a flag, plus
 * a center point via parsePoint and an outline via parsePolygon. Every JSON key is produced at
 * call time by decodeString from the static char table and seed, then interned.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.api.common.Polygon;
import fenronor.pd.service.api.poi.POI;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PoiParser {

    /**
     * Returns null for null or empty input. A JSONException from any missing or mistyped key gives
     * an empty list, discarding POIs already parsed. Otherwise the list has one POI per array
     * element, in array order.
     */
    public static List<POI> parsePois(String data) {
        List<POI> pois;
        if (TextUtils.isEmpty(data)) {
            pois = null;
        } else {
            try {
                pois = new ArrayList<>();
                JSONObject jObj = new JSONObject(data);
                JSONArray jArr = jObj.getJSONArray(decodeString(9, 0, '\uc8be').intern());
                for (int i = 0; i < jArr.length(); i++) {
                    long id = jArr.getJSONObject(i).getLong(decodeString(2, 9, '\u319a').intern());
                    String name = jArr.getJSONObject(i).getString(decodeString(4, 11, '\0').intern());
                    String address = jArr.getJSONObject(i).getString(decodeString(4, 15, '\0').intern());
                    String country = jArr.getJSONObject(i).getString(decodeString(4, 19, '\0').intern());
                    Point center = parsePoint(jArr.getJSONObject(i).getJSONObject(decodeString(6, 23, '\0').intern()));
                    Polygon shape = parsePolygon(jArr.getJSONObject(i).getJSONArray(decodeString(4, 29, '\uff18').intern()));
                    int layerID = jArr.getJSONObject(i).getInt(decodeString(8, 33, '\0').intern());
                    // The constructor takes two further strings after country, then the shape
                    // before the center. The integer field becomes true only when it equals 1, so
                    // 0 or 2 both give false.
                    pois.add(new POI(id, name, address, country, jArr.getJSONObject(i).getString(decodeString(3, 48, '\0').intern()), jArr.getJSONObject(i).getString(decodeString(5, 51, '\0').intern()), shape, center, jArr.getJSONObject(i).getInt(decodeString(7, 41, '\0').intern()) == 1, layerID));
                }
            } catch (JSONException e) {
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.k, decodeString(20, 56, '\u71ae').intern());
                pois = Collections.emptyList();
            }
        }
        return pois;
    }

    /**
     * Reads two doubles under two decoded keys, in that order; a missing key throws JSONException,
     * which parsePois catches.
     */
    private static Point parsePoint(JSONObject c) throws JSONException {
        return new Point(c.getDouble(decodeString(3, 76, '\0').intern()), c.getDouble(decodeString(4, 79, '\u577d').intern()));
    }

    /**
     * Vertices keep array order and the builder is closed before build; an empty array gives a
     * builder with no vertices.
     */
    private static Polygon parsePolygon(JSONArray data) throws JSONException {
        List<Point> vertices = new ArrayList<>();
        for (int j = 0; j < data.length(); j++) {
            vertices.add(parsePoint(data.getJSONObject(j)));
        }
        return Polygon.Builder().addVerticesArray(vertices).close().build();
    }
    private static char[] keyChars = (char[]) "".toCharArray();
    private static long keySeed = -7350221039429772423L;

    /**
     * Char i is table entry offset+i XORed with i times keySeed and with the per-call key, keeping
     * the low 16 bits, so char 0 depends only on the key. Callers use disjoint ranges, e.g. length
     * 4 at offset 11 reads entries 11 to 14.
     */
    private static String decodeString(int length, int offset, char key) {
        char[] clearTextChars = new char[length];
        for (int i = 0; i < length; i++) {
            clearTextChars[i] = (char) (keyChars[offset + i] ^ i * keySeed ^ key);
        }

        return new String(clearTextChars);
    }
}
