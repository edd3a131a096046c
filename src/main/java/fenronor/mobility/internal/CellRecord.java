package fenronor.mobility.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CellRecord
{
boolean valid;
int signalStrength;
JsonSource source;
private static long key = 3171774453152316806L;
public final JSONArray toJson()
{
final JSONArray json;
if (source==null)
{json = new JSONArray();}
else
{
json = source.toJson();
try{
JSONObject o = new JSONObject();
o.put(decode("").intern(), decode("").intern());
o.put(decode("").intern(), String.valueOf(this.signalStrength));
json.put(o);}
catch (final JSONException e) {}
}
return json;
}
// The first char is the key for the remaining chars.
private static String decode(final String in)
{
final char[] data = in.toCharArray();
final char first = data[0];
final char[] plain = new char[data.length-1];
for (int i=1; i< data.length; i++)
{plain[i-1] = (char) (data[i]^(((i)*first))^key);}
return new String(plain);
}
}
