package kd.bos.metadata.dao;

/**
 * The bitmap table of a basedata: each data's bit in the org bitmaps of the use range.
 */
public class CreateBDBitMapTable extends CreateBDCtrlTable {

	public CreateBDBitMapTable() {
		// The key is FDATAID alone: one bit index per data.
		super("_bitmap", "FBITINDEX BIGINT DEFAULT 0 NOT NULL, PRIMARY KEY (FDATAID)");
	}
}
