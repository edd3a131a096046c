package fenronor.mobility.internal;

import android.telephony.cdma.CdmaCellLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CdmaCellInfo implements JsonSource
{
private int baseStationId;
private int networkId;
private int systemId;
private static byte[] keyBytes = new byte[] {};
private static int offset = 111;
private static int seed = -933535335;
private static int indexOffset = -441127133;
private static int flag = 1;
public CdmaCellInfo(final CdmaCellLocation cdma)
{
baseStationId = cdma.getBaseStationId();
networkId = cdma.getNetworkId();
systemId = cdma.getSystemId();
}
// Each char is the previous one plus a delta read backwards from the key table.
private static String decode(final int index, final int data, final int s)
{
StringBuilder sb = new StringBuilder();
int iterator = data + CdmaCellInfo.offset;
final boolean fromTable = iterator == -1;
if (fromTable)
{
iterator = (keyBytes != null ? (byte)(keyBytes[indexOffset+index]+(CdmaCellInfo.offset)) : (short)(((short[]) null)[indexOffset+index]+(CdmaCellInfo.offset)));
}
if (iterator>0)
{
int pos = (index)+(indexOffset)+(iterator)-2+(fromTable ? 1 : 0);
char toBuild = ((char) (seed+ s));
sb.append(toBuild);
for (int i=1; i<iterator; i++)
{
if (!((CdmaCellInfo.flag+83)%2 != 0)){ }
if (keyBytes == null)
{toBuild = (char)(toBuild+((short)(((short[]) null)[pos--])));} 
else
{toBuild = (char)(toBuild+((byte)(keyBytes[pos--])));}
sb.append(toBuild);
}
}
return sb.toString();
}
@Override
public final JSONArray toJson()
{
final JSONArray json = new JSONArray();
try {
JSONObject o = new JSONObject();
o.put(CdmaCellInfo.decode(441127133, -108, 933535410).intern(), CdmaCellInfo.decode(441127135, -98, 933535401).intern());
o.put(CdmaCellInfo.decode(441127147, -106, 933535421).intern(), String.valueOf(this.baseStationId));
json.put(o);
JSONObject o1 = new JSONObject();
o1.put(CdmaCellInfo.decode(441127133, -108, 933535410).intern(), CdmaCellInfo.decode(441127151, -102, 933535413).intern());
o1.put(CdmaCellInfo.decode(441127147, -106, 933535421).intern(), String.valueOf(this.systemId));
json.put(o1);
JSONObject o2 = new JSONObject();
o2.put(CdmaCellInfo.decode(441127133, -108, 933535410).intern(), CdmaCellInfo.decode(441127159, -103, 933535418).intern());
o2.put(CdmaCellInfo.decode(441127147, -106, 933535421).intern(), String.valueOf(this.networkId));
json.put(o2);
} catch (final JSONException e) {}
return json;
}
}
