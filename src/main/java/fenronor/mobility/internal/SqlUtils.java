package fenronor.mobility.internal;

import java.util.ArrayList;

// SQL pieces for the packages table of InstalledPackageStore; its table and column names are hidden there
public final class SqlUtils {

    private SqlUtils() {
    }

    // Rows are keyed by the hash code of the package name
    public static ArrayList<Integer> hashCodes(ArrayList<String> packageNames) {
        ArrayList<Integer> ids = new ArrayList<Integer>(packageNames.size());
        for (String packageName : packageNames) {
            ids.add(Integer.valueOf(packageName.hashCode()));
        }
        return ids;
    }

    // Stamps the use of one package: the time and the id are bound as arguments
    public static String buildUpdateSql(StringBuilder sb) {
        sb.setLength(0);
        sb.append("UPDATE ").append(InstalledPackageStore.decryptString(10, 0, '\000').intern());
        sb.append(" SET ").append(InstalledPackageStore.decryptString(14, 91, '\u1b0b').intern()).append(" = ?");
        sb.append(" WHERE ").append(InstalledPackageStore.decryptString(3, 18, '\uf642').intern()).append(" = ?");
        return sb.toString();
    }

    // "<id> IN (?,...,?)" with one placeholder per id
    public static String buildInSelection(int count) {
        StringBuilder sb = new StringBuilder(InstalledPackageStore.decryptString(3, 18, '\uf642').intern());
        sb.append(" IN (");
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(')').toString();
    }

    public static String[] toSelectionArgs(ArrayList<Integer> ids) {
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        return args;
    }
}
