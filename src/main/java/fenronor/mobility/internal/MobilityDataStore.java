package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.accelerometerlabeling.AccelerometerLabelingImpl;
import fenronor.pd.service.accelerometerlabeling.Label;

import android.support.annotation.Nullable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MobilityDataStore {

    MobilityService service;


    private static char keyChars[] = {};

    private static long keyMask = 5260710871376559207L;

    // Counters that several methods update as a side effect.
    private static int scrambleState = 0;

    private static int scrambleSeed = 1;

    public MobilityDataStore(MobilityService service) {
        this.service = service;
    }

    public final void clearCache() {
        try {
            service.deleteFile(decodeString(16, 14, '\u99bf').intern());
        } catch (Exception e) {
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString(44, 260, '\u2c2a').intern());
        }
    }

    static String serializeTrace(ArrayList<LocationSample> samples, Label groundTruth, AccelerometerLabelingImpl.ActivationMode activationMode) {
        StringBuilder record = new StringBuilder();
        record.append(decodeString(12, 0, '\u0000').intern()).append(decodeString(1, 12, '\u25ad').intern());
        record.append(samples.get(0).creationTime).append(decodeString(1, 13, '\u0000').intern()).append(groundTruth.name()).append(decodeString(1, 13, '\u0000').intern()).append(activationMode.name()).append(decodeString(1, 12, '\u25ad').intern());
        Iterator<LocationSample> it = samples.iterator();
        while (true) {
            switch (!it.hasNext() ? '`' : '+') {
                case '+':
                    int step = 71 + scrambleSeed;
                    scrambleState = ((step) % 128);
                    record.append(it.next().toRecordString()).append(decodeString(1, 12, '\u25ad').intern());
                    continue;
                default:
                    return record.toString().substring(0, record.toString().length());
            }
        }
    }

    @Nullable
    public final JSONObject readCache() {
        JSONObject traces = null;
        try {
            FileInputStream fis = service.openFileInput(decodeString(16, 14, '\u99bf').intern());
            String content = CodecUtils.readStream(fis);
            fis.close();
            traces = parseRecords(content);
        } catch (FileNotFoundException e) {
            // A missing cache yields null.
        } catch (
                IOException e2) {
            // An unreadable cache yields null.
        }
        return traces;
    }

    // Decodes a string from the key table at the given offset.
    static String decodeString(int length, int offset, char key) {
        char chars[] = new char[length];
        int index = 0;
        while (true) {
            switch (index < length ? 'H' : 22) {
                case 'H':
                    int step = 57 + scrambleState;
                    scrambleSeed = ((step) % 128);
                    char source = keyChars[offset + index];
                    long mask = index * keyMask;
                    chars[index] = (char) (source ^ mask ^ key);
                    index++;
                    continue;
                default:
                    return new String(chars);
            }
        }
    }

    private static JSONObject parseRecords(String content) {
        try {
            Iterator<String> it = Arrays.asList(content.split(decodeString(1, 12, '\u25ad').intern())).iterator();
            String line = it.next();
            switch (line == null ? 'G' : '\f') {
                case '\f':
                    JSONObject result = new JSONObject();
                    JSONArray traces = new JSONArray();
                    while (true) {
                        switch (!it.hasNext() ? 1 : 0) {
                            case 1:
                                result.put(decodeString(7, 65, '\ubf14').intern(), traces);
                                return result;
                            default:
                                // Marker lines are skipped; any other line starts a trace followed by its samples.
                                switch (decodeString(12, 0, '\u0000').intern().equals(line) ? 20 : 'E') {
                                    case 'E':
                                        JSONObject trace = new JSONObject();
                                        String[] split = line.split(decodeString(1, 13, '\u0000').intern());
                                        String timestamp = split[0];
                                        String label = split[1];
                                        String mode = split[2];
                                        trace.put(decodeString(15, 30, '\ua7af').intern(), String.format(Locale.US, decodeString(4, 45, '\ub9c6').intern(), new Object[]{Double.valueOf(((double) Long.parseLong(timestamp)) / 1000.0d)}));
                                        trace.put(decodeString(5, 49, '\u4e6b').intern(), label);
                                        trace.put(decodeString(4, 54, '\u4cb2').intern(), mode);
                                        JSONArray samples = new JSONArray();
                                        String recordLine = it.next();
                                        while (true) {
                                            JSONObject sample = parseRecord(recordLine);
                                            switch (sample == null ? 14 : 20) {
                                                case 20:
                                                    samples.put(sample);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (!it.hasNext()) {
                                                break;
                                            }
                                            recordLine = it.next();
                                            if (decodeString(12, 0, '\u0000').intern().equals(recordLine)) {
                                                break;
                                            }
                                        }
                                        trace.put(decodeString(7, 58, '\u0000').intern(), samples);
                                        traces.put(trace);
                                        line = recordLine;
                                        break;
                                    default:
                                        int step = 93 + scrambleState;
                                        scrambleSeed = ((step) % 128);
                                        line = it.next();
                                        break;
                                }
                        }
                    }
                default:
                    return null;
            }
        } catch (JSONException e) {
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString(38, 72, '\u0aca').intern(), e);
            return null;
        }
    }

    @Nullable
    private static JSONObject parseRecord(String recordLine) throws JSONException {
        JSONObject sample = null;
        String[] split = recordLine.split(decodeString(1, 13, '\u0000').intern());
        if ((split.length != 16 ? (char) '(' : 'O') != '(') {
            sample = new JSONObject();
            sample.put(decodeString(1, 110, '\u0000').intern(), Float.parseFloat(split[0]));
            sample.put(decodeString(1, 111, '\u717e').intern(), Float.parseFloat(split[1]));
            sample.put(decodeString(1, 112, '\u33c6').intern(), Float.parseFloat(split[2]));
            sample.put(decodeString(13, 113, '\u944c').intern(), Long.parseLong(split[3]));
            sample.put(decodeString(11, 126, '\u0000').intern(), Float.parseFloat(split[5]));
            sample.put(decodeString(11, 137, '\u9db8').intern(), Float.parseFloat(split[6]));
            sample.put(decodeString(13, 148, '\uf33a').intern(), String.format(Locale.US, decodeString(4, 45, '\ub9c6').intern(), new Object[]{Double.valueOf(((double) Long.parseLong(split[7])) / 1000.0d)}));
            sample.put(decodeString(3, 161, '\ucf56').intern(), Float.parseFloat(split[8]));
            sample.put(decodeString(4, 164, '\u2045').intern(), Float.parseFloat(split[9]));
            sample.put(decodeString(3, 168, '\u0000').intern(), Float.parseFloat(split[10]));
            sample.put(decodeString(12, 171, '\u54d6').intern(), String.format(Locale.US, decodeString(4, 45, '\ub9c6').intern(), new Object[]{Double.valueOf(((double) Long.parseLong(split[11])) / 1000.0d)}));
            sample.put(decodeString(8, 183, '\uf15e').intern(), Float.parseFloat(split[12]));
            sample.put(decodeString(5, 191, '\u4d66').intern(), Float.parseFloat(split[13]));
            sample.put(decodeString(7, 196, '\u0000').intern(), Float.parseFloat(split[14]));
            sample.put(decodeString(19, 203, '\uc00b').intern(), String.format(Locale.US, decodeString(4, 45, '\ub9c6').intern(), new Object[]{Double.valueOf(((double) Long.parseLong(split[15])) / 1000.0d)}));
        } else {
            int step = 21 + scrambleSeed;
            scrambleState = ((step) % 128);
        }
        return sample;
    }

}
