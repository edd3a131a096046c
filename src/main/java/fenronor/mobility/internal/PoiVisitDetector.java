package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.poi.POI;

public final class PoiVisitDetector implements PoiTracker.PoiListener {
  private WallClock clock;
  public PoiTracker poiDetector;
  private VisitListener listener;
  private AttributeDatabase preferences;
  
  public static abstract interface VisitListener {
    public abstract void onVisitEnded(POI poi, long visitDuration);
  }

  public PoiVisitDetector(WallClock clock, PoiTracker poiDetector, AttributeDatabase preferences, VisitListener listener) {
    this.poiDetector = poiDetector;
    this.poiDetector.listeners.add(this);
    this.clock = clock;
    this.preferences = preferences;
    this.listener = listener;
  }

  @Override
  public final void onPoiLeft(POI poi) {
	  ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.POI,
			  decodeString("", "", "", -1078332315).intern(), poi, this.clock.now());
	  if (this.preferences.prefs.getLong(AttributeDatabase.decode(14, 410, '\u65dd').intern(), 0L) != 0L) {
		  this.listener.onVisitEnded(poi,
				  this.clock.now() - this.preferences.prefs.getLong(AttributeDatabase.decode(14, 410, '\u65dd').intern(), 0L));
	      this.preferences.setTimestamp(0L);
	  }	      
  }
  
  @Override
  public final void onPoiUpdated(POI poi, float confidence) {
	    if (confidence >= 0.8F) {
		   if (this.preferences.prefs.getLong(AttributeDatabase.decode(14, 410, '\u65dd').intern(), 0L) == 0L) {
		      ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.POI, decodeString("", "", "", 0).intern(), poi, confidence, this.clock.now());
		      this.preferences.setTimestamp(clock.now());
		   }
	    }
  }
  
  private static long hashKey = -8445515965811518971L;

  private static String decodeString(String keyA, String keyB, String encoded, int shift) {
    char[] textChars = encoded.toCharArray();
    char[] keyBChars = keyB.toCharArray();
    char[] keyAChars = keyA.toCharArray();
    char[] mixB = keyBChars.clone();
    char[] mixA = textChars.clone();

    mixB[0] = (char)mixB[0];
    mixA[2] = (char)(mixA[2] + shift);

    int length = keyAChars.length;
    char[] out = new char[length];
    for (int i = 0; i < length;)
    {
      CipherMix.mixStep(mixB, mixA, i);
      out[i] = (char)(keyAChars[i] ^ mixB[((i + 3) % 4)] ^ hashKey);i++;
    }

    return new String(out);
  }
}
