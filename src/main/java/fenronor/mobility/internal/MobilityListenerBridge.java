package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Helper class that interconnect service and listeners.
 */
public final class MobilityListenerBridge {

    /**
     * A listener interface for receiving notification upon content have
     * changed.
     */
    public interface Callback {

        /**
         * Called when the first table reports that entries were inserted.
         */
        void onChanged();

        /**
         * Called when the bridge reports that it has finished.
         */
        void onFinished();
    }

    private static int decodeState=0;
    private static int decodeStep=1;

    private static char[] cipherChars = {};

    private static final Callback NO_OP_LISTENER =  new Callback() {

        @Override
        public void onChanged() {
            // no-op
        }

        @Override
        public void onFinished() {
            // no-op
        }
    };

    public PageTable recordTable;

    public SampleTable reportTable;

    /**
     * Listener notified of changes; never null.
     */
    Callback listener;

    public RecordDatabaseHelper database;

    /**
     * Initialise new instance with the given service and listener.
     *
     * @param context
     *            Service owning the storage.
     * @param listener
     *            Listener that will responds at storage change events.
     */
    public MobilityListenerBridge( MobilityService context,  Callback listener) {

        this.listener = listener;
        if (this.listener == null) {
            this.listener = NO_OP_LISTENER;
        }
        recordTable = new PageTable(decodeString(true,new int[]{},"").intern());
        reportTable = new SampleTable(decodeString(false,new int[]{},"").intern());

        final ArrayList tables = new ArrayList();
        tables.add(recordTable);
        tables.add(reportTable);

        database = new RecordDatabaseHelper(context, tables);
        recordTable.refresh(database);
        reportTable.refresh(database);
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(false,new int[]{},"").intern());
    }

    /**
     * Passes the entries to the first table and, if it reports a change,
     * calls onChanged() on the listener from the main thread.
     *
     * @param records
     *            Entries to store.
     */
    public void notifyIfChanged(ArrayList records) {
        if (recordTable.insertAll(records, database)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onChanged();
                }
            });
        }
    }

    /**
     * Runnable that tells the bridge's listener that it has finished.
     */
    public static final class FinishedNotifier implements Runnable {
        private  MobilityListenerBridge bridge;

        public FinishedNotifier(MobilityListenerBridge bridge) {
            this.bridge = bridge;
        }

        @Override
        public final void run() {
            this.bridge.listener.onFinished();
        }
    }

    private static String decodeString(boolean reverse, int[] data, String code) {
        try {
            byte[] codes = code.getBytes("");
            int offset = data[0];
            int datalen = data[1];
            int step = data[2];
            int groupLen = data[3];
            char[] input = new char[datalen];
            System.arraycopy(cipherChars, offset, input, 0, datalen);
            char[] output = input;

            if (codes != null) {
                output = new char[datalen];
                char previous = '\0';
                for (int i = 0; i < datalen; i++) {
                    if (codes[i] == 1) {
                        int next = decodeStep + 77;
                        decodeState = next % 128;
                        output[i] = (char) ((input[i] << 1) + 1 - previous);
                    } else {
                        output[i] = (char) ((input[i] << 1) - previous);
                    }
                    previous = output[i];
                }
            }

            if (groupLen > 0) {
                int next = decodeStep + 3;
                decodeState = next % 128;
                char[] tmp3 = new char[datalen];
                System.arraycopy(output, 0, tmp3, 0, datalen);
                System.arraycopy(tmp3, 0, output, datalen - groupLen,
                        groupLen);
                System.arraycopy(tmp3, groupLen, output, 0, datalen
                        - groupLen);
            }
            if (reverse) {
                int next = decodeState + 67;
                decodeStep = next % 128;
                char[] tmp2 = new char[datalen];
                for (int i = 0; i < output.length;) {

                    tmp2[i] = output[output.length - i++ - 1];
                }
                output = tmp2;
            }
            if (step > 0) {
                int next = decodeStep + 41;
                decodeState = next % 128;
                for (int i = 0; i < output.length; i++) {
                    output[i] -= step;
                }
            }
            return new String(output);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(
            Throwable throwable) throws T {
        throw (T) throwable;
    }
}
