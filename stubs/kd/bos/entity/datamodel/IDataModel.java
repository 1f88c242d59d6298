// Small stand-in for the platform's kd.bos.entity.datamodel.IDataModel, written from this module's calls.
package kd.bos.entity.datamodel;

/**
 * The data of an open form: rows of its entries and the values of their fields.
 */
public interface IDataModel {

	/**
	 * Appends a row to the entry and returns its index.
	 */
	int createNewEntryRow(String entryKey);

	void setValue(String key, Object value, int rowIndex);

	Object getValue(String key, int rowIndex);

	int getEntryRowCount(String entryKey);
}
