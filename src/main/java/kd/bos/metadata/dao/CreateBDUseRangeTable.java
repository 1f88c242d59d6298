package kd.bos.metadata.dao;

/**
 * The use range table of a basedata: the orgs each data created by an org applies to.
 */
public class CreateBDUseRangeTable extends CreateBDCtrlTable {

	public CreateBDUseRangeTable() {
		// The key leaves out the creating org, so a data applies to an org once.
		super("_userange", "FCREATEORGID BIGINT DEFAULT 0 NOT NULL, FUSEORGID BIGINT DEFAULT 0 NOT NULL, "
				+ "PRIMARY KEY (FDATAID, FUSEORGID)");
	}
}
