/*
 * Supplies one SQL string for creating a schema and one for upgrading it.
 */
package fenronor.mobility.internal;

public interface LabeledSource {

	public String getCreateSql();
	public String getUpgradeSql();
}
