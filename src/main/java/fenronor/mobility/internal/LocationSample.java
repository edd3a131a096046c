/*
 * Holds one location fix: the latitude, longitude, altitude and time given at construction, its
 * own creation time, raw accuracy, speed and time, a sequence number and an optional Android
 * Location. toRecordString flattens all of these into one delimited line. When no Location is set
 * it fills in an empty one, and it writes -9999.0 or -1.0 for a missing altitude, speed or
 * bearing. Separators come from decodeString, which XORs each character with its index times a key
 * character and a static mask.
 */
package fenronor.mobility.internal;

import android.location.Location;

public final class LocationSample {

    public Location location;

    private double sourceLatitude;

    private double sourceLongitude;

    private double sourceAltitude;

    private long sourceTime;

    /**
     * Set from the wall clock in the constructor, so it records when this object was built, not
     * sourceTime.
     */
    long creationTime;

    public long sequenceNumber;

    public float rawAccuracy;

    public float rawSpeed;

    public long rawTime;

    /**
     * XOR mask for decodeString; only its low 16 bits reach the decoded chars after the casts.
     */
    private static long keyMask = -930280035656987543L;

    // Counters that several methods update as a side effect.
    private static int scrambleState = 0;

    private static int scrambleSeed = 1;

    public LocationSample(double latitude, double longitude, double altitude, long time) {
        this.sourceLatitude = latitude;
        this.sourceLongitude = longitude;
        this.sourceAltitude = altitude;
        this.sourceTime = time;
        this.creationTime = System.currentTimeMillis();
    }

    public final String toRecordString() {
        StringBuilder record = new StringBuilder();
        Location loc = location;
        // A null location is replaced by a fresh Location so the getters below have an object to
        // read; case 0 falls through into default.
        switch (loc == null ? (char) 0 : (char) 1) {
            case 0:
                int step = 19 + scrambleState;
                scrambleSeed = ((step) % 128);
                loc = new Location(decodeString("").intern());
            default:
                char altitudeMarker = Character.MAX_VALUE;
                record.append(sourceLatitude).append(decodeString("").intern()).append(sourceLongitude);
                StringBuilder fields = record.append(decodeString("").intern()).append(sourceAltitude).append(decodeString("").intern())
                        .append(sourceTime).append(decodeString("").intern())
                        .append(creationTime).append(decodeString("").intern())
                        .append(rawAccuracy).append(decodeString("").intern())
                        .append(rawSpeed).append(decodeString("").intern())
                        .append(rawTime).append(decodeString("").intern()).append(loc.getLatitude()).append(decodeString("").intern())
                        .append(loc.getLongitude()).append(decodeString("").intern()).append(loc.getAccuracy()).append(decodeString("").intern()).append(loc.getTime()).append(decodeString("").intern());
                double altitude;
                // A missing altitude is written as -9999.0, so every record keeps the same number
                // of fields.
                if ((!loc.hasAltitude() ? (char) 'U' : altitudeMarker) != 'U') {
                    altitude = loc.getAltitude();
                } else {
                    altitude = -9999.0d;
                }
                StringBuilder withAltitude = fields.append(altitude).append(decodeString("").intern());
                float speed = -1.0f;
                // Both branches read the same speed; the parity test only advances the shared
                // counters.
                if ((!loc.hasSpeed() ? (char) ')' : 'E') != ')') {
                    int speedStep = 105 + scrambleSeed;
                    scrambleState = ((speedStep) % 128);
                    if (((speedStep) % 2) == 0) {
                        speed = loc.getSpeed();
                    } else {
                        speed = loc.getSpeed();
                    }
                }
                StringBuilder withSpeed = withAltitude.append(speed).append(decodeString("").intern());
                float bearing = -1.0f;
                // Bearing stays -1.0 when the fix has none.
                switch (!loc.hasBearing() ? 0 : 1) {
                    case 0:
                        break;
                    default:
                        bearing = loc.getBearing();
                }
                withSpeed.append(bearing).append(decodeString("").intern()).append(sequenceNumber);
                // fields, withAltitude and withSpeed all append to record, so this returns the
                // whole line, ending with sequenceNumber.
                return record.toString();
        }
    }

    // The first character of the input is the key for the remaining ones.
    private static String decodeString(String encoded) {
        char[] charArray = encoded.toCharArray();
        char key = charArray[0];
        int i = 1;
        char[] decoded = new char[(charArray.length + -1)];
        while (true) {
            switch (i < charArray.length ? 'R' : '0') {
                case '0':
                    return new String(decoded);
                default:
                    char source = charArray[i];
                    int product = i * key;
                    long mask = keyMask;
                    // Example: at i = 2 with key k, the output char is source XOR 2k XOR keyMask,
                    // truncated to 16 bits.
                    decoded[i + -1] = (char) ((int) (source ^ ((long) product) ^ mask));
                    i++;
                    break;
            }
        }
    }

}
