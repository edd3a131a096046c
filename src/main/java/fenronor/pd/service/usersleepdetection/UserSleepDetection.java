/*
 * Tracks whether the user is awake or asleep as a two-state machine driven by repeated updateState
 * calls. Evidence comes from the SleepSignals listener (screen and charger), the StepCounter's
 * last update time and the WallClock. State and confidence changes are reported back through the
 * same listener. Confidence grows with the time since the last step, or since startTime when no
 * step has been recorded, and gains a bonus while plugged in. Callers set enabled and startTime,
 * and stateInfo.state must be AWAKE or ASLEEP before updateState runs.
 */
package fenronor.pd.service.usersleepdetection;

import fenronor.mobility.internal.StepCounter;
import fenronor.mobility.internal.WallClock;
import fenronor.mobility.internal.TeaDecipher;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;

public final class UserSleepDetection 
{
  private static long decodeKey = -6902807788128364960L;
  private final StepCounter stepCounter;
  public WallClock clock;

  
  // XORs each char after the first with its index times the first char and the key.
  private static String decodeString(String encoded) 
  {
    char[] payload = encoded.toCharArray();
    char secret = payload[0];
    char[] decoded = new char[payload.length - 1];
    int i = 1;
    while (i < payload.length) {
        int tmp = (int) secret;
        tmp = tmp * i;
        decoded[i - 1] = (char) (payload[i] ^ tmp ^ UserSleepDetection.decodeKey);
        i++;
    }
    // The result is one char shorter than the input, because the first char only feeds the mixing.
    String s = new String(decoded);
    return s;
  }

  /**
   * setSleepConfidence is called with 1 on waking; updateSleepConfidence is called on falling
   * asleep and whenever the confidence changes while asleep.
   */
  public static interface SleepSignals
  {
    public boolean isScreenOn();
    public boolean isPluggedIn();
    public void setSleepConfidence(float c);
    public void updateSleepConfidence(float confidence);

  }
  
  /**
   * While false, updateState returns at once and nothing changes.
   */
  public boolean enabled;
  /**
   * Origin for the sleep duration when the step counter has never updated (lastUpdate 0).
   */
  public long startTime;
  /**
   * state starts null, which updateState rejects with IllegalStateException until a caller sets
   * AWAKE or ASLEEP.
   */
  public UserSleepStateInfo stateInfo = new UserSleepStateInfo();

  private SleepSignals listener;

  public UserSleepDetection(WallClock clock, StepCounter stepCounter, SleepSignals listener) 
  {
    
    this.stepCounter = stepCounter;
    this.listener = listener;
    this.clock = clock;
    
  }
  
  /**
   * Serializable snapshot: since is the clock time of the last transition.
   */
  public static class UserSleepStateInfo implements Serializable
  {
    private static final long serialVersionUID = 1L;
    public UserSleepState state;
    public float confidence;
    public long since;
    private static char key3 = '\udcd8';
    private static char key0 = '\u8cb9';
    private static char key2 = '\ue0ab';
    private static char key1 = '\u6acd';
    private static int ind = 0;
    private static int len = 1;


    private void writeObject(ObjectOutputStream out) throws IOException {
            out.writeObject(this.state);
              out.writeFloat(this.confidence);
              out.writeLong(this.since);
    }

    // Deciphers the text two chars at a time; the first plain char holds the length.
    private static String decodeLabel(String text) {
      
      ind = (len + 99) % 128;
      char[] cipherText = text.toCharArray();
      int cipherLength = cipherText.length;
      char[] plainText = new char[cipherLength];
      char[] block = new char[2];

      // Reads the input in pairs, so its length must be even.
      for (int i = 0; i < cipherLength; i += 2) {
          len = (ind + 67) % 128;
          block[0] = cipherText[i];
          block[1] = cipherText[i + 1];

          TeaDecipher.decryptBlock(block, key0, key1, key2, key3);
          plainText[i] = block[0];
          plainText[i + 1] = block[1];
      }
      
      // The first deciphered char gives how many chars follow; this local shadows the static len.
      char len = plainText[0];
      return new String(plainText, 1, len);
    }
    
    private void readObject(ObjectInputStream in) throws IOException,
              ClassNotFoundException {
            this.state = (UserSleepState) in.readObject();
            this.confidence = in.readFloat();
            this.since = in.readLong();
    }
    
    @Override
    public String toString()
    {
      // state must be non-null here, since its name is read.
      return state.name() + decodeLabel("").intern() + confidence + decodeLabel("").intern() + since;
    }
  }
  
  
  public final void updateState()
  {
    if (!enabled)
      return;
    
    
    // In the asleep branch, a screen that is on, or any step recorded after since, wakes the user.
    if (stateInfo.state != UserSleepState.AWAKE) 
    {
      if (stateInfo.state != UserSleepState.ASLEEP)  
      {
        throw new IllegalStateException(decodeString("").intern() + stateInfo.state);
      }
      
      boolean awake = false;
      if (stateInfo.state == UserSleepState.AWAKE)
        awake = true;
      else if (listener.isScreenOn())
        awake = true;
      else
      {
        long stepUpdateTime = stepCounter.lastUpdate;
        // Only steps after falling asleep count: with since=1000 and lastUpdate=1500 the user
        // wakes, while lastUpdate=0 means no step yet.
        if (stepUpdateTime != 0 && stepUpdateTime > stateInfo.since)
          awake = true;
      }
      if (!awake)
      {
        float computedConfidence = computeConfidence();
        // Only changes above 0.001 are applied and reported, so repeated calls with the same
        // duration bucket send no callback.
        if ( Math.abs(stateInfo.confidence - computedConfidence) > 0.001f)
        {
          stateInfo.confidence = computedConfidence;
          listener.updateSleepConfidence(stateInfo.confidence);
        }
      }
      else
      {
        // Waking always sets confidence 1 and resets since to now.
        stateInfo.since = clock.now();
        stateInfo.state = UserSleepState.AWAKE;
        stateInfo.confidence = 1;
        listener.setSleepConfidence(stateInfo.confidence);
        
      }
    }
    else
    {
      boolean sleeping = false;
      if (stateInfo.state == UserSleepState.ASLEEP) 
        sleeping = true;
      else if (listener.isScreenOn())
        sleeping = false;
      else
      {
        // Sleep begins only with the screen off, the local hour in 22–23 or 0–4, and more than 30
        // minutes (1,800,000 ms) since the last step: at 23:10 with the last step at 22:30, 40
        // minutes have passed, so the state becomes ASLEEP.
        long now = clock.now();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        if ((hour >= 22 || hour <= 4) && getSleepDuration() > 1 * 30 * 60 * 1000)
          sleeping = true;
      }
      if (sleeping)
      {
        stateInfo.since = clock.now();
        stateInfo.state = UserSleepState.ASLEEP;
        stateInfo.confidence = computeConfidence();
        listener.updateSleepConfidence(stateInfo.confidence);
      }
    }
                      
  }

  /**
   * When no step is recorded, the origin is startTime, or while asleep the earlier of since and
   * startTime.
   */
  private long getSleepDuration()
  {
    long fromTime = stepCounter.lastUpdate;
    if (fromTime == 0)
    {
      if (stateInfo.state == UserSleepState.ASLEEP)
        fromTime = Math.min(stateInfo.since, startTime);
      else
        fromTime = startTime;
    }
    return clock.now() - fromTime;
  }

  /**
   * Under 1 h gives 0.5, under 2 h gives 0.75, otherwise 0.9, plus 0.09 when plugged in, so at
   * most 0.99; 90 minutes while charging gives 0.84.
   */
  private float computeConfidence()
  {
    float result;
    long sleepDuration = getSleepDuration();
    if (sleepDuration < 60*60*1000) 
      result = 0.5f;
    else if (sleepDuration < 60*60*2000) 
      result = 0.75f;
    else 
      result = 0.90f;
    if (listener.isPluggedIn()) 
      result += 0.09f;
    return result;
  }
}
