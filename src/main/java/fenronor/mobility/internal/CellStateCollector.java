package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;

/**
 * Collects the current device cell state.
 * <p>
 * {@link #collectNetworkState} - operator information, current cell location, signal strength of
 * the registered cell and the active connection type.
 * <p>
 * {@link #readOperatorInfo} - operator information only.
 */
public final class CellStateCollector {
    private static long key = 8886229695539213120L;
    private static int stateA = 0;
    private static int stateB = 1;

    static {
        decryptString("").intern();
    }

    /**
     * Collects current network information.
     *
     * @return the collected state, or null if not enabled
     */
    public static CellSnapshot collectNetworkState(MobilityService context, boolean enabled) {
        CellSnapshot result = null;

        TelephonyManager manager = null;
        if (enabled) {
            result = CellStateCollector.readOperatorInfo(context);
            // Registered cell information
            CellRecord cellInfoData = new CellRecord();
            cellInfoData.valid = true;
            // Cell Location
            JsonSource cellLocation = CellStateCollector.readCellLocation(context);
            cellInfoData.source = cellLocation;
            /* retrieve additional info when supported */
            int signal = 0;
            switch (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? 1 : 0) {
                case 1:
                    manager = (TelephonyManager) context.getSystemService(decryptString("").intern());
                    List<CellInfo> cellInfos = manager.getAllCellInfo();

                    switch (cellInfos != null ? 1 : 0) {
                        case 0:
                            break;
                        default:
                            // Signal strength of the first registered cell of a known type
                            cells:
                            for (int i = 0; i < cellInfos.size(); i++) {
                                int counter = stateA + 33;
                                stateB = counter % 128;
                                switch (cellInfos.get(i).isRegistered() ? 0 : 1) {
                                    case 1:
                                        continue;
                                }
                                counter = stateA + 121;
                                stateB = counter % 128;

                                // Cell Signal
                                switch (cellInfos.get(i) instanceof CellInfoWcdma ? 1 : 0) {
                                    case 1:
                                        counter = stateB + 89;
                                        stateA = counter % 128;
                                        switch (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? 1 : 0) {
                                            case 1:
                                                signal = ((CellInfoWcdma) cellInfos.get(i)).getCellSignalStrength().getDbm();
                                                break;
                                        }

                                        break cells;
                                    default:
                                        switch (cellInfos.get(i) instanceof CellInfoGsm ? 1 : 0) {
                                            case 1:
                                                signal = ((CellInfoGsm) cellInfos.get(i)).getCellSignalStrength().getDbm();
                                                break cells;
                                            default:
                                                switch (cellInfos.get(i) instanceof CellInfoLte ? 1 : 0) {
                                                    case 1:
                                                        signal = ((CellInfoLte) cellInfos.get(i)).getCellSignalStrength().getDbm();
                                                        break cells;
                                                    default:
                                                        switch (cellInfos.get(i) instanceof CellInfoCdma ? 1 : 0) {
                                                            case 1:
                                                                signal = ((CellInfoCdma) cellInfos.get(i)).getCellSignalStrength().getCdmaDbm();
                                                                break cells;
                                                        }
                                                }
                                        }
                                }
                            }
                    }
            }
            cellInfoData.signalStrength = signal;
            result.cellInfo = cellInfoData;

            // Connection Type
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(decryptString("").intern())).getActiveNetworkInfo();

            int connectionType = 0;
            switch (info == null ? 0 : 1) {
                case 1:
                    int counter = stateB + 101;
                    stateA = counter % 128;
                    connectionType = info.getType();
                    break;
            }
            result.connectionType = connectionType;

        }


        return result;

    }

    private static String decryptString(String ciphered) {
        int counter = stateB + 37;
        stateA = counter % 128;
        char[] chars = ciphered.toCharArray();
        // the first character seeds the XOR of the remaining ones
        char seed = chars[0];
        char[] plain = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            plain[i - 1] = (char) (int) (chars[i] ^ i * seed ^ key);
        }
        return new String(plain);
    }

    /**
     * Extract the associated operator information.
     */
    public static CellSnapshot readOperatorInfo(MobilityService context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(decryptString("").intern());
        CellSnapshot operatorInfo = new CellSnapshot();
        switch (TextUtils.isEmpty(manager.getNetworkOperatorName()) ? 0 : 1) {
            case 0:
                operatorInfo.operatorName = decryptString("").intern();
                break;
            default:
                operatorInfo.operatorName = manager.getNetworkOperatorName();
        }

        String operatorName = manager.getNetworkOperatorName();
        switch (TextUtils.isEmpty(operatorName) ? 1 : 0) {
            case 1:
                operatorInfo.code = decryptString("").intern();
                break;
            default:
                int counter = stateB + 45;
                stateA = counter % 128;
                operatorInfo.code = operatorName;
        }

        String networkOperator = manager.getNetworkOperator();
        int op = 0;
        switch (!TextUtils.isEmpty(networkOperator) ? 1 : 0) {
            case 1:
                int counter = stateA + 27;
                stateB = counter % 128;
                if (networkOperator.length() > 3) {
                    op = 1;
                }
        }
        switch (op) {
            case 1:
                operatorInfo.countryCode = networkOperator.substring(0, 3);
                operatorInfo.networkCode = networkOperator.substring(3);
                break;
            default:
                operatorInfo.countryCode = decryptString("").intern();
                operatorInfo.networkCode = decryptString("").intern();
        }


        operatorInfo.networkType = manager.getNetworkType();


        return operatorInfo;
    }

    /**
     * Extract the associated cell location information.
     *
     * @return the cell location, or null when unavailable
     */
    private static JsonSource readCellLocation(MobilityService context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(decryptString("").intern());
        JsonSource result = null;
        try {
            result = CellLocationFactory.wrapCellLocation(manager.getCellLocation());
        } catch (java.lang.SecurityException e) {
        }
        return result;
    }
}
