package kd.bos.metadata.dao;

/**
 * The use registration table of a basedata: the orgs that use each data.
 */
public class CreateBDUseRegTable extends CreateBDCtrlTable {

	public CreateBDUseRegTable() {
		// FREGTIME may be null; the key allows one registration per data and org.
		super("_usereg", "FUSEORGID BIGINT DEFAULT 0 NOT NULL, FREGTIME TIMESTAMP, PRIMARY KEY (FDATAID, FUSEORGID)");
	}
}
