CREATE TABLE t_meta_formdesign (
	fid VARCHAR(36) NOT NULL,
	fnumber VARCHAR(100) DEFAULT '',
	fmodeltype VARCHAR(50) DEFAULT '',
	ftype CHAR(1) DEFAULT '0',
	fmasterid VARCHAR(36) DEFAULT '',
	fparentid VARCHAR(36) DEFAULT '',
	fisv VARCHAR(50) DEFAULT '',
	fdata CLOB,
	fenabled CHAR(1) DEFAULT '1',
	fversion VARCHAR(50) DEFAULT '',
	finheritpath VARCHAR(500) DEFAULT '',
	fsubsysid VARCHAR(36) DEFAULT '',
	CONSTRAINT pk_meta_formdesign PRIMARY KEY (fid)
);

CREATE TABLE t_meta_bizapp (
	fid VARCHAR(36) NOT NULL,
	fnumber VARCHAR(100) DEFAULT '',
	ftype CHAR(1) DEFAULT '0',
	fmasterid VARCHAR(36) DEFAULT '',
	fparentid VARCHAR(36) DEFAULT '',
	fdbroute VARCHAR(50) DEFAULT '',
	CONSTRAINT pk_meta_bizapp PRIMARY KEY (fid)
);

CREATE TABLE t_meta_bizobj_ext (
	fid VARCHAR(36) NOT NULL,
	fmasterid VARCHAR(36) DEFAULT '',
	fparentid VARCHAR(36) DEFAULT '',
	fstatus VARCHAR(10) DEFAULT '',
	fformdata_tag CLOB,
	fentitydata_tag CLOB,
	fmodeltype VARCHAR(50) DEFAULT '',
	CONSTRAINT pk_meta_bizobj_ext PRIMARY KEY (fid)
);
