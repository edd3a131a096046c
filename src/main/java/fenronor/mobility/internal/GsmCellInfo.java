package fenronor.mobility.internal;

import android.telephony.gsm.GsmCellLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GsmCellInfo implements JsonSource
{
private static char keyFirst = '\u6ce7';
private static char keySecond = '\u06bd';
private static char keyThird = '\u93b5';
private static char keyFourth = '\u7294';
private int cellId;
private int areaCode;
private static int flag = 1;
public GsmCellInfo(final GsmCellLocation gsm)
{
this.cellId = gsm.getCid();
this.areaCode = gsm.getLac();
}
// Deciphers two chars at a time; the first plain char holds the length.
private static String decode(final String mixedCrypt)
{
char[] chars = mixedCrypt.toCharArray();
char[] plain = new char[chars.length];
char[] tmp = new char[2];
for (int i = 0; i < chars.length; i+=2)
{
if ((flag + 11) % 2 != 0){ }
tmp[0] = chars[i];
tmp[1] = chars[i + 1];
TeaDecipher.decryptBlock(tmp, keySecond, keyFourth, keyThird, keyFirst);
plain[i] = tmp[0];
plain[i + 1] = tmp[1];
}
char length = plain[0];
return new String(plain, 1, length);
}
@Override
public final JSONArray toJson()
{
final JSONArray json = new JSONArray();
try {
JSONObject o = new JSONObject();
o.put(GsmCellInfo.decode("").intern(), GsmCellInfo.decode("").intern());
o.put(GsmCellInfo.decode("").intern(), String.valueOf(this.cellId));
json.put(o);
JSONObject o1 = new JSONObject();
o1.put(GsmCellInfo.decode("").intern(), GsmCellInfo.decode("").intern());
o1.put(GsmCellInfo.decode("").intern(), String.valueOf(this.areaCode));
json.put(o1);
} catch (final JSONException e) {}
return json;
}
}
