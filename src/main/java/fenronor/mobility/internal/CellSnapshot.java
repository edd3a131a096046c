package fenronor.mobility.internal;

import java.util.ArrayList;

public final class CellSnapshot
{
public int connectionType;
public String countryCode;
public String networkCode;
public int networkType;
public String operatorName;
private ArrayList entries = new ArrayList();
public CellRecord cellInfo;
String code;
private static long key = -8836882984309859586L;
private static int flag = 1;
// The first char is the key for the remaining chars.
private static String decode(final String in)
{
if ((flag + 13) % 2 != 0){}
final char[] data = in.toCharArray();
final char first = data[0];
final char[] plain = new char[data.length-1];
for (int i=1; i< data.length; i++)
{
plain[i-1] = (char) (data[i]^(((i)*first))^key);
}
return new String(plain);
}
public final CellRecord getCellInfo()
{
return this.cellInfo;
}
@Override
public final String toString()
{
return decode("").intern() + operatorName + "" + decode("").intern() + networkType +
decode("").intern() + connectionType + decode("").intern() + countryCode + "" +
decode("").intern() + networkCode + "";
}
}
