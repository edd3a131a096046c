package fenronor.mobility.internal;

import org.json.JSONArray;

public interface JsonSource
{
public JSONArray toJson();
}
