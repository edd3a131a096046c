package fenronor.mobility.internal;

import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.api.poi.POI;

import android.location.Location;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PoiScoreTask extends AsyncTask
{
private DetectionToken owner;
private Location location;
private ArrayList pois;
private ScoreListener listener;
public PoiScoreTask(final DetectionToken owner, final Location location,
		final ArrayList pois, final ScoreListener listener)
{
this.owner = owner;
this.location = location;
this.pois = pois;
this.listener = listener;
}
public static interface ScoreListener
{
	public void onScored(final Map<POI, Float> results, final long timestamp);
}
// Scores each POI by how many of 16 points on the accuracy circle, plus the fix itself (weight 4), fall inside it.
@Override
protected final Object doInBackground(final Object... params)
{
final Location location = this.location;
final List<POI> pois = this.pois;
final Map<POI, Float> scored = new HashMap();
final double angleStep = 2*Math.PI/16;
final double kmAccuracy = location.getAccuracy() / 1000.0F;
final double dAccuracy = kmAccuracy * 0.0090437173295711;
final double lat = location.getLatitude();
final double lon = location.getLongitude();
for (final POI poi : pois)
{
int sumScore = 0;
double newLat;
double newLon;
for (int i=0; i<16; i++)
{
newLat = lat + dAccuracy * Math.cos(i*angleStep);
newLon = lon + dAccuracy * Math.sin(i*angleStep);
if (poi.getPolygon().contains(new Point(newLat, newLon)))
{sumScore++;}
}
if (poi.getPolygon().contains(new Point(location.getLatitude(),
		location.getLongitude())))
{sumScore = sumScore + 4;}
if (sumScore!=0) { scored.put(poi, sumScore/20f); }
}
return scored;

}
@Override
protected final void onPostExecute(final Object result)
{
final Map<POI, Float> scored = (Map<POI, Float>) result;
super.onPostExecute(scored);
listener.onScored(scored, location.getTime());
}
}
