/*
 * Supplies one table's create SQL and ordered upgrade statements to the helper.
 */
package fenronor.mobility.internal;

import java.util.ArrayList;

public interface TableSchema {
	public String getCreateSql();
	public ArrayList getUpgradeStatements();
}
