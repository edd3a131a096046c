package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.ServiceLoggingSettings.LogType;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("SameParameterValue")
public final class ServiceLogger {

    private static char[] stringData = new char[]{};

    private static long seed = -3977064956951928590L;

    private static String[] decodedStrings = new String[]{decode(277, '\0', 13).intern(), decode(290, '\0', 13).intern(), decode(303, '\u1312', 18).intern(), decode(321, '\ueb17', 12).intern(), decode(333, '\u1a58', 18).intern(), decode(351, '\ucb6e', 14).intern()};

    private final String tag = decode(0, '\0', 5).intern();
    public File logFile;
    public boolean logTypeEEnabled = false;
    public boolean logTypeGEnabled = false;
    public boolean logTypeLEnabled = false;
    public boolean logTypeFEnabled = false;
    public boolean logTypeJEnabled = false;
    public boolean typeL = false;

    public boolean logTypeKEnabled = false;
    public boolean omitCaller = false;
    public ArrayList loggingSettings;

    public String name;
    // XOR key for the encrypted log output
    private final char[] xorKey = new char[]{};
    public boolean logTypeAEnabled = false;
    public boolean logTypeHEnabled = false;
    public boolean logTypeIEnabled = false;
    public boolean encrypted = false;
    public static Object lock = new Object();
    public String path;
    public File logDir;
    private boolean enabled = false;
    public float level = 1.0F;
    public boolean typeN = false;
    public boolean logTypeMEnabled = false;

    private static String decode(int i, char x, int len) {
        int i1 = 0;
        char[] arr = new char[len];
        while (i1 < len) {
            char ch = stringData[i + i1];
            arr[i1] = (char) (ch ^ i1 * seed ^ x);
            i1++;
        }
        String decoded = new String(arr);
        return decoded;
    }

    private ServiceLogger() {

    }

    private static ServiceLogger instance = null;

    public static ServiceLogger getInstance() {
        if (instance == null) {
            instance = new ServiceLogger();
        }
        return instance;
    }

    public final void setEnabled(boolean enabled) {

        synchronized (lock) {
            if (enabled && !this.enabled) {
                this.log(LogType.c, decode(5, '\u4733', 40).intern());
            } else if (!enabled && this.enabled) {
                this.log(LogType.c, decode(45, '\u4d0d', 41).intern());
            }

            this.enabled = enabled;
        }

    }

    private boolean createLogFile() {
        boolean createResult = false;
        synchronized (lock) {
            // Only when the external storage is in the expected state.
            String state = Environment.getExternalStorageState();
            if (decode(86, '\u0000', 7).intern().equals(state)) {

                this.logFile.exists();
                this.logFile.delete();
                if (!this.logDir.exists()) {
                    this.logDir.mkdirs();
                }

                try {
                    this.logFile.createNewFile();
                    createResult = true;
                } catch (IOException e) {
                }
            }
        }
        return createResult;
    }

    private boolean writeToFile(String text) {
        boolean writeResult = false;
        String logText = "";

        if (!encrypted) {
            Log.d(decode(93, '\u0000', 9).intern(), text);
        }

        synchronized (lock) {
            String state = Environment.getExternalStorageState();
            if (decode(86, '\0', 7).intern().equals(state)) {
                // Try to create the file.
                if (!this.logFile.exists()) {
                    try {
                        createLogFile();
                    } catch (Exception e) {
                        return writeResult;
                    }
                    logText = decode(102, '\0', 37).intern();
                }

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(this.logFile, true);
                } catch (FileNotFoundException e) {
                    return writeResult;
                }

                logText += text + decode(139, '\0', 2).intern();
                if (encrypted) {
                    logText = xorWithKey(logText);

                }

                try {
                    if (!encrypted) {// write in cleartext
                        fos.write(logText.getBytes());
                        writeResult = true;
                    } else {// write in encrypted form, each entry prefixed with its length
                        byte[] textBytes = logText.getBytes();

                        int length = textBytes.length;
                        byte[] lengthBytes = ByteBuffer.allocate(4).putInt(length).array();
                        fos.write(lengthBytes);
                        fos.write(textBytes);
                        writeResult = true;
                    }
                } catch (IOException e) {
                    writeResult = false;
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    writeResult = false;
                }
            }

            return writeResult;
        }
    }

    private String xorWithKey(String text) {
        if (text.length() != 0) {
            StringBuilder xorResult = new StringBuilder();

            int textIndex = 0;
            int keyIndex = 0;
            while (textIndex < text.length()) {
                char toAppend = (char) (text.charAt(textIndex) ^ xorKey[keyIndex]);
                keyIndex++;
                keyIndex = keyIndex % 5;
                xorResult.append(toAppend);
                textIndex++;
            }
            text = xorResult.toString();
        }
        return text;
    }

    private static String lookup(int i) {
        return i >= 0 ? i < decodedStrings.length ? decodedStrings[i] : decode(264, '\uea63', 13).intern() : decode(264, '\uea63', 13).intern();
    }

    /**
     * Write info to the log file.
     * The info will be stored in a separate line holding the date, the time in ms, the type
     * and the parts of the message.
     *
     * @param logType the type of the entry
     * @param message  Object[] containing parts of the message that should be logged
     * @return whether the entry was written.
     */
    public final boolean log(LogType logType, Object... message) {
        boolean processResult = false;
        if (logType == LogType.o || ((this.enabled || (logType == LogType.c)) && ((logType != LogType.b && logType != LogType.d) || (loggingSettings != null)))) {
            if (logType != LogType.a || this.logTypeAEnabled) {
                if (logType != LogType.e || this.logTypeEEnabled) {
                    if (logType != LogType.j || this.logTypeJEnabled) {
                        if (logType != LogType.i || this.logTypeIEnabled) {
                            if (logType != LogType.g || this.logTypeGEnabled) {
                                if (logType != LogType.l || this.logTypeLEnabled) {
                                    if (logType != LogType.f || this.logTypeFEnabled) {
                                        if (logType != LogType.h || this.logTypeHEnabled) {
                                            if (logType != LogType.m || this.logTypeMEnabled) {
                                                if (logType != LogType.k || this.logTypeKEnabled) {
                                                    DateFormat dateFormat = new SimpleDateFormat(decode(141, '\u3814', 23).intern());
                                                    Date date = new Date();
                                                    String dateString = dateFormat.format(date);

                                                    int callerFrame = -1;
                                                    StackTraceElement[] elements = Thread.currentThread().getStackTrace();

                                                    for (int s = 0; s < elements.length; s++) {
                                                        if (elements[s].getMethodName().equalsIgnoreCase(decode(164, '\ubb38', 3).intern())) {
                                                            callerFrame = s;
                                                            break;
                                                        }
                                                    }
                                                    synchronized (lock) {
                                                        if (message.length == 0) {
                                                            return processResult;
                                                        }
                                                        if (logType == LogType.o) {
                                                            String entry = dateString + decode(167, '\uc683', 1).intern() + date.getTime() + decode(167, '\uc683', 1).intern() + logType;
                                                            return this.writeToFile(entry + decode(168, '\ud156', 8).intern() + decode(176, '\u75cd', 7).intern() + message[0]);
                                                        }

                                                        // Only types that have an entry in the logging settings are written
                                                        if (logType == LogType.b || logType == LogType.d) {
                                                            boolean typeFound = false;
                                                            int ss;
                                                            ss = 0;
                                                            while (true) {
                                                                if (ss < loggingSettings.size()) {
                                                                    if (((ServiceLoggingSettings) loggingSettings.get(ss)).logType == logType) {
                                                                        typeFound = true;
                                                                        break;
                                                                    }
                                                                    ss = ss + 1;
                                                                } else {
                                                                    break;
                                                                }
                                                            }
                                                            if (!typeFound) {
                                                                return processResult;
                                                            }
                                                        } else if (logType == LogType.e) {

                                                            if (message.length < 4) {
                                                                this.writeToFile(dateString + decode(183, '\u7f51', 45).intern());
                                                                return processResult;
                                                            }
                                                            message[1] = lookup(Integer.parseInt(message[1].toString()));
                                                            message[3] = lookup(Integer.parseInt(message[3].toString()));
                                                        }


                                                        String entry = dateString + decode(167, '\uc683', 1).intern() + date.getTime() + decode(167, '\uc683', 1).intern() + logType + (message.length > 0 ? decode(167, '\uc683', 1).intern() + message[0] : "");
                                                        if (this.level > 1) {// append the remaining message parts
                                                            entry += decode(167, '\uc683', 1).intern();
                                                            for (int j = 1; j < message.length; ++j) {
                                                                if (message[j] == null) {
                                                                    entry += decode(228, '\u6af0', 5).intern() + decode(167, '\uc683', 1).intern();
                                                                } else {
                                                                    entry += message[j].toString();
                                                                    entry += decode(167, '\uc683', 1).intern();
                                                                }
                                                            }
                                                            entry = entry.substring(0, entry.length() - 1);// remove the trailing separator
                                                        }

                                                        if (!this.omitCaller) {
                                                            String stackTraceText = decode(233, '\u0000', 15).intern();

                                                            if (!(callerFrame == -1)) {
                                                                callerFrame += (logType != LogType.d ? logType == LogType.i ? 2 : 1 : 3);
                                                                if (callerFrame < elements.length) {
                                                                    stackTraceText = decode(168, '\ud156', 8).intern() + elements[callerFrame].getFileName() + decode(248, '\u0000', 9).intern() + elements[callerFrame].getMethodName() + decode(257, '\u9ce1', 7).intern() + elements[callerFrame].getLineNumber();
                                                                }
                                                            }
                                                            entry += stackTraceText;
                                                        }

                                                        return this.writeToFile(entry);
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }

                }
            }

        }
        return processResult;
    }

}
