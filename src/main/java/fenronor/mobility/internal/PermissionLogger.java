package fenronor.mobility.internal;

import android.content.pm.PackageManager;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

public final class PermissionLogger {

  private static long key = -2657074183294585507L;
  private static char[] decodeTable = {};

  /**
   * Logs whether each of the service's permissions is granted.
   *
   * @param service The service from which the method was called in order to access {@code checkCallingOrSelfPermission()} method.
   */
  public static void logPermissionState(final MobilityService service) {

    StringBuilder permissions = new StringBuilder();
    permissions.append((decodeString(39, 0, '\u1e43')).intern()).append((decodeString(4, 39, '\u2cee')).intern()).append(((service.checkCallingOrSelfPermission((decodeString(39, 0, '\u1e43')).intern()) ==  PackageManager.PERMISSION_GRANTED) ? (decodeString(7, 43, '\u0000')) : (decodeString(6, 50, '\u0000'))).intern()).append((decodeString(1, 56, '\u0000')).intern());
    permissions.append((decodeString(27, 57, '\u0000')).intern()).append((decodeString(4, 39, '\u2cee')).intern()).append(((service.checkCallingOrSelfPermission((decodeString(27, 57, '\u0000')).intern()) ==  PackageManager.PERMISSION_GRANTED) ? (decodeString(7, 43, '\u0000')) : (decodeString(6, 50, '\u0000'))).intern()).append((decodeString(1, 56, '\u0000')).intern());
    // the shown name and the checked permission are decoded from different entries
    permissions.append((decodeString(28, 84, '\u1dd1')).intern()).append((decodeString(4, 39, '\u2cee')).intern()).append(((service.checkCallingOrSelfPermission((decodeString(28, 112, '\uc176')).intern()) ==  PackageManager.PERMISSION_GRANTED) ? (decodeString(7, 43, '\u0000')) : (decodeString(6, 50, '\u0000'))).intern()).append((decodeString(1, 56, '\u0000')).intern());
    permissions.append((decodeString(39, 140, '\u0000')).intern()).append((decodeString(4, 39, '\u2cee')).intern()).append(((service.checkCallingOrSelfPermission((decodeString(39, 140, '\u0000')).intern()) ==  PackageManager.PERMISSION_GRANTED) ? (decodeString(7, 43, '\u0000')) : (decodeString(6, 50, '\u0000'))).intern()).append((decodeString(1, 56, '\u0000')).intern());
    permissions.append((decodeString(36, 179, '\u1a33')).intern()).append((decodeString(4, 39, '\u2cee')).intern()).append(((service.checkCallingOrSelfPermission((decodeString(36, 179, '\u1a33')).intern()) ==  PackageManager.PERMISSION_GRANTED) ? (decodeString(7, 43, '\u0000')) : (decodeString(6, 50, '\u0000'))).intern()).append((decodeString(1, 56, '\u0000')).intern());
    permissions.append((decodeString(41, 215, '\u111f')).intern()).append((decodeString(4, 39, '\u2cee')).intern()).append(((service.checkCallingOrSelfPermission((decodeString(41, 215, '\u111f')).intern()) ==  PackageManager.PERMISSION_GRANTED) ? (decodeString(7, 43, '\u0000')) : (decodeString(6, 50, '\u0000'))).intern()).append((decodeString(1, 56, '\u0000')).intern());
    permissions.append((decodeString(41, 256, '\u0000')).intern()).append((decodeString(4, 39, '\u2cee')).intern()).append(((service.checkCallingOrSelfPermission((decodeString(41, 256, '\u0000')).intern()) ==  PackageManager.PERMISSION_GRANTED) ? (decodeString(7, 43, '\u0000')) : (decodeString(6, 50, '\u0000'))).intern()).append((decodeString(1, 56, '\u0000')).intern());
    permissions.append((decodeString(32, 297, '\u0ade')).intern()).append((decodeString(4, 39, '\u2cee')).intern()).append(((service.checkCallingOrSelfPermission((decodeString(32, 297, '\u0ade')).intern()) ==  PackageManager.PERMISSION_GRANTED) ? (decodeString(7, 43, '\u0000')) : (decodeString(6, 50, '\u0000'))).intern());

    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, (decodeString(29, 329, '\ub813')).intern(), permissions.toString());

  }

  private static String decodeString(int count, int init, char prefix) {

    int n = 0;
    long k;
    long m;
    char[] cs = new char[count];

    for (; n < count; n++) {
      k = n * key;
      m = k ^ prefix;
      m = decodeTable[init + n] ^ m;
      cs[n] = (char) m;
    }

    return new String(cs);
  }

}
