/*
 * Turns point-of-interest events into location state updates. The constructor registers for the
 * two POI event sources through the inherited subscribe call. onEvent then takes each payload,
 * with an optional accuracy at index 0 and the POI at index 1, and maps the POI's type to a
 * location type. It drops events whose type matches nothing, and otherwise builds a timestamped
 * LocationStateModel and passes it, with the raw payload, to stateSink. decodeString produces
 * every comparison and log string from the static char table.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;
import fenronor.pd.service.userstate.EventSource;
import fenronor.pd.service.userstate.LocationStateModel;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class PoiEventHandler extends BaseEventHandler {

    /**
     * Subscribes to both the with-accuracy and without-accuracy POI sources, so onEvent must
     * handle either one; any other source that still reaches onEvent ends up with zero accuracy.
     */
    public PoiEventHandler(@NonNull EventRouter eventRouter, @NonNull UserStateUpdater updater, @NonNull MobilityServiceCallback callback) {
        super(eventRouter, updater, callback);
        ArrayList<EventSource> subscribeTo = new ArrayList<>();
        subscribeTo.add(EventSource.POI_WITH_ACCURACY);
        subscribeTo.add(EventSource.POI_WITHOUT_ACCURACY);
        subscribe(subscribeTo);
    }








    /**
     * Character table read only by decodeString; the callers in onEvent take consecutive,
     * non-overlapping slices of it, from offset 0 up to offset 243.
     */
    private static char encodedChars[] = new char[] {};
        /**
         * Mixed with each character's position in decodeString, so the same table character yields
         * different output at different indices.
         */
        private static long multiplier = 5712048090127814598L;

        /**
         * Expects exactly two payload elements: a Float accuracy (read only for POI_WITH_ACCURACY)
         * at index 0 and a non-null POI at index 1.
         */
        @Override
        public final void onEvent(EventSource eventSource, Object... data) {
            // A null payload and a payload of the wrong length log the same message and return
            // without any state update.
            if (data == null) {
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(47, 0, (char) 0x0).intern());
                return;
            }
            if (data.length != 2) {
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(47, 0, (char) 0x0).intern());
                return;
            }

        // The cast throws ClassCastException if index 1 holds anything other than a POI, so
        // producers must keep this slot order.
        POI poi = (POI) data[1];
        String poiType = poi.getType();

        UserStateLocationType locationType = UserStateLocationType.ALL;

        // Maps the POI type to a location type; a missing or unmatched type stays ALL
        if (poiType != null) {
            // Each level compares the lower-cased type with a lower-cased decoded string. The
            // ternary gives 0 on a match, so default assigns that level's location type and case 1
            // descends to the next comparison. Candidates are tried in order from SCHOOL through
            // GOLF and the first match wins. After sixteen misses, the innermost case 1 simply
            // breaks, leaving ALL.
            switch(poiType.toLowerCase().equals(decodeString(6, 90, (char) 0x2B0).intern().toLowerCase()) ? 0 : 1){case 1:

                switch(poiType.toLowerCase().equals(decodeString(13, 96, (char) 0x5B7E).intern().toLowerCase()) ? 0 : 1){case 1:

                    switch(poiType.toLowerCase().equals(decodeString(8, 109, (char) 0x8EC5).intern().toLowerCase()) ? 0 : 1){case 1:

                        switch(poiType.toLowerCase().equals(decodeString(16, 117, (char) 0x0).intern().toLowerCase()) ? 0 : 1){case 1:

                            switch(poiType.toLowerCase().equals(decodeString(14, 133, (char) 0x0).intern().toLowerCase()) ? 0 : 1){case 1:

                                switch(poiType.toLowerCase().equals(decodeString(11, 147, (char) 0x0).intern().toLowerCase()) ? 0 : 1){case 1:

                                    switch(poiType.toLowerCase().equals(decodeString(16, 158, (char) 0x3B82).intern().toLowerCase()) ? 0 : 1){case 1:

                                        switch(poiType.toLowerCase().equals(decodeString(3, 174, (char) 0x0).intern().toLowerCase()) ? 0 : 1){case 1:

                                            switch(poiType.toLowerCase().equals(decodeString(7, 177, (char) 0x0).intern().toLowerCase()) ? 0 : 1){case 1:

                                                switch(poiType.toLowerCase().equals(decodeString(6, 184, (char) 0x0).intern().toLowerCase()) ? 0 : 1){case 1:

                                                    switch(poiType.toLowerCase().equals(decodeString(15, 190, (char) 0x0).intern().toLowerCase()) ? 0 : 1){case 1:

                                                        switch(poiType.toLowerCase().equals(decodeString(5, 205, (char) 0x0).intern().toLowerCase()) ? 0 : 1){case 1:

                                                            switch(poiType.toLowerCase().equals(decodeString(10, 210, (char) 0x1B0E).intern().toLowerCase()) ? 0 : 1){case 1:

                                                                switch(poiType.toLowerCase().equals(decodeString(8, 220, (char) 0xB051).intern().toLowerCase()) ? 0 : 1){case 1:

                                                                    switch(poiType.toLowerCase().equals(decodeString(12, 228, (char) 0x0).intern().toLowerCase()) ? 0 : 1){case 1:

                                                                        switch(poiType.toLowerCase().equals(decodeString(4, 240, (char) 0xC386).intern().toLowerCase()) ? 0 : 1){case 1:

                                                                            break;
                                                                        // Last candidate; a type reaching this point matched
                                                                        // none of the fifteen earlier strings.
                                                                        default:
                                                                            locationType = UserStateLocationType.GOLF;
                                                                            break;
                                                                        }
                                                                        break;
                                                                    default:
                                                                        locationType = UserStateLocationType.FUEL_STATION;
                                                                        break;
                                                                    }
                                                                    break;
                                                                default:
                                                                    locationType = UserStateLocationType.HOSPITAL;
                                                                    break;
                                                                }
                                                                break;
                                                            default:
                                                                locationType = UserStateLocationType.UNIVERSITY;
                                                                break;
                                                            }
                                                            break;
                                                        default:
                                                            locationType = UserStateLocationType.SPORTS;
                                                            break;
                                                        }
                                                        break;
                                                    default:
                                                        locationType = UserStateLocationType.RAILWAY_STATION;
                                                        break;
                                                    }
                                                    break;
                                                default:
                                                    locationType = UserStateLocationType.HOTEL;
                                                    break;
                                                }
                                                break;
                                            default:
                                                locationType = UserStateLocationType.AIRPORT;
                                                break;
                                            }
                                            break;
                                        default:
                                            locationType = UserStateLocationType.GYM;
                                            break;
                                        }
                                        break;
                                    default:
                                        locationType = UserStateLocationType.FOOTBALL_STADIUM;
                                        break;
                                    }
                                    break;
                                default:
                                    locationType = UserStateLocationType.PARKING_LOT;
                                    break;
                                }
                                break;
                            default:
                                locationType = UserStateLocationType.POLICE_STATION;
                                break;
                            }
                            break;
                        default:
                            locationType = UserStateLocationType.PLACE_OF_WORSHIP;
                            break;
                        }
                        break;
                    default:
                        locationType = UserStateLocationType.DOG_PARK;
                        break;
                    }
                    break;
                default:
                    locationType = UserStateLocationType.MALL;
                    break;
                }
                break;
            default:
                locationType = UserStateLocationType.SCHOOL;
                break;
            }
        }

        // ALL here means the type was null or unmatched. Such events are logged and discarded, so
        // stateSink never receives a model with ALL from this handler.
        switch(locationType != UserStateLocationType.ALL ? 1 : 0){case 1:

            break;
        default:
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(43, 47, (char) 0xA863).intern());
            return;
        }

        // bssid is zero in every branch, so the value passed to the model always equals accuracy.
        float accuracy, bssid;
        {
            // Only POI_WITH_ACCURACY reads a real accuracy. POI_WITHOUT_ACCURACY and any other
            // source both get 0, so they cannot be told apart downstream by accuracy alone.
            switch(eventSource==EventSource.POI_WITH_ACCURACY?0:1){case 1:

                switch(eventSource==EventSource.POI_WITHOUT_ACCURACY?0:1){case 1:

                    accuracy = bssid = 0;
                    break;
                default:
                    bssid = 0;
                    accuracy = 0;
                    break;
                }
                break;
            default:
                // Casting Object to float unboxes through Float, so index 0 must hold a Float; a
                // boxed Double or Integer throws ClassCastException. For example, Float 12.5f
                // gives an accuracy of 12.5.
                accuracy = (float) data[0];
                bssid = 0;
                break;
            }
        }

        // Stamped with the wall-clock time at handling, not with any time carried in the event.
        LocationStateModel locationState = new LocationStateModel(System.currentTimeMillis(),accuracy+bssid, locationType);

        // Passes the full original payload along with the model, so downstream code can still
        // reach the POI object itself.
        stateSink.update(locationState, data);
    }

    // Decodes len chars starting at startIndex of the encoded table
    private static String decodeString(int len, int startIndex, char salt) {
        // Reads encodedChars from startIndex up to startIndex + len - 1; a range past the table's
        // end throws ArrayIndexOutOfBoundsException.
        char[] res = new char[len];
        for (int i = 0; i < len; ++i) {
            // i * multiplier is computed in long arithmetic, and the XORs with the table char and
            // salt widen to long as well. The casts to int and then to char keep only the low 16
            // bits. At i = 0 the multiplier term is zero, so the first output char is just the
            // table char XOR salt, and with a salt of 0 it is unchanged.
            res[i] = (char) (int) (encodedChars[startIndex + i] ^ i * multiplier ^ salt);
        }
        return new String(res);
    }

}
