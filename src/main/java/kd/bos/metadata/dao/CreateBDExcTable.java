package kd.bos.metadata.dao;

/**
 * The exclusion table of a basedata: the data an org does not use though it is shared with it.
 */
public class CreateBDExcTable extends CreateBDCtrlTable {

	public CreateBDExcTable() {
		// One row per data and org; the key keeps an exclusion from being stored twice.
		super("_exc", "FUSEORGID BIGINT DEFAULT 0 NOT NULL, PRIMARY KEY (FDATAID, FUSEORGID)");
	}
}
