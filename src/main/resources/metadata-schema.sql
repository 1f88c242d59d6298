CREATE TABLE t_meta_formdesign (
	fid VARCHAR(36) NOT NULL,
	fnumber VARCHAR(100) DEFAULT '',
	ftype CHAR(1) DEFAULT '0',
	fmasterid VARCHAR(36) DEFAULT '',
	fparentid VARCHAR(36) DEFAULT '',
	finheritpath VARCHAR(500) DEFAULT '',
	fbizappid VARCHAR(36) DEFAULT '',
	fmodeltype VARCHAR(50) DEFAULT '',
	fisv VARCHAR(50) DEFAULT '',
	fistemplate CHAR(1) DEFAULT '0',
	fversion BIGINT DEFAULT 0,
	fdata CLOB,
	fmodifierid VARCHAR(36) DEFAULT '',
	fmodifydate TIMESTAMP,
	fentityid VARCHAR(36) DEFAULT '',
	fenabled CHAR(1) DEFAULT '1',
	fisvsign VARCHAR(500) DEFAULT '',
	fextended CHAR(1) DEFAULT '1',
	finherit CHAR(1) DEFAULT '1',
	CONSTRAINT pk_meta_formdesign PRIMARY KEY (fid)
);

CREATE TABLE t_meta_formdesign_l (
	fpkid VARCHAR(36) NOT NULL,
	fid VARCHAR(36) NOT NULL,
	flocaleid VARCHAR(10) DEFAULT '',
	fname VARCHAR(255) DEFAULT '',
	fnumber VARCHAR(100) DEFAULT '',
	fversion BIGINT DEFAULT 0,
	fdata CLOB,
	CONSTRAINT pk_meta_formdesign_l PRIMARY KEY (fpkid)
);

CREATE TABLE t_meta_entitydesign (
	fid VARCHAR(36) NOT NULL,
	fnumber VARCHAR(100) DEFAULT '',
	ftype CHAR(1) DEFAULT '0',
	fmasterid VARCHAR(36) DEFAULT '',
	fparentid VARCHAR(36) DEFAULT '',
	finheritpath VARCHAR(500) DEFAULT '',
	fbizappid VARCHAR(36) DEFAULT '',
	fmodeltype VARCHAR(50) DEFAULT '',
	fisv VARCHAR(50) DEFAULT '',
	fistemplate CHAR(1) DEFAULT '0',
	fversion BIGINT DEFAULT 0,
	fdata CLOB,
	fmodifierid VARCHAR(36) DEFAULT '',
	fmodifydate TIMESTAMP,
	fenabled CHAR(1) DEFAULT '1',
	CONSTRAINT pk_meta_entitydesign PRIMARY KEY (fid)
);

CREATE TABLE t_meta_entitydesign_l (
	fpkid VARCHAR(36) NOT NULL,
	fid VARCHAR(36) NOT NULL,
	flocaleid VARCHAR(10) DEFAULT '',
	fname VARCHAR(255) DEFAULT '',
	fnumber VARCHAR(100) DEFAULT '',
	fversion BIGINT DEFAULT 0,
	fdata CLOB,
	CONSTRAINT pk_meta_entitydesign_l PRIMARY KEY (fpkid)
);

CREATE TABLE t_meta_bizapp (
	fid VARCHAR(36) NOT NULL,
	fnumber VARCHAR(100) DEFAULT '',
	ftype CHAR(1) DEFAULT '0',
	fmasterid VARCHAR(36) DEFAULT '',
	fparentid VARCHAR(36) DEFAULT '',
	finheritpath VARCHAR(500) DEFAULT '',
	fbizappid VARCHAR(36) DEFAULT '',
	fmodeltype VARCHAR(50) DEFAULT '',
	fisv VARCHAR(50) DEFAULT '',
	fistemplate CHAR(1) DEFAULT '0',
	fversion BIGINT DEFAULT 0,
	fdata CLOB,
	fmodifierid VARCHAR(36) DEFAULT '',
	fmodifydate TIMESTAMP,
	fdescription VARCHAR(500) DEFAULT '',
	findustryid BIGINT DEFAULT 0,
	frefappid VARCHAR(36) DEFAULT '',
	fdbroute VARCHAR(50) DEFAULT '',
	CONSTRAINT pk_meta_bizapp PRIMARY KEY (fid)
);

CREATE TABLE t_meta_bizapp_l (
	fpkid VARCHAR(36) NOT NULL,
	fid VARCHAR(36) NOT NULL,
	flocaleid VARCHAR(10) DEFAULT '',
	fname VARCHAR(255) DEFAULT '',
	fnumber VARCHAR(100) DEFAULT '',
	fversion BIGINT DEFAULT 0,
	fdata CLOB,
	CONSTRAINT pk_meta_bizapp_l PRIMARY KEY (fpkid)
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

CREATE TABLE t_bas_billtype (
	fid BIGINT NOT NULL,
	fnumber VARCHAR(100) DEFAULT '',
	fbillformid VARCHAR(100) DEFAULT '',
	fmodifytime TIMESTAMP,
	CONSTRAINT pk_bas_billtype PRIMARY KEY (fid)
);

CREATE TABLE t_meta_isvsign (
	fnumber VARCHAR(100) NOT NULL,
	fappgroup VARCHAR(50) DEFAULT '' NOT NULL,
	fsign VARCHAR(1000) DEFAULT '',
	fmodifytime TIMESTAMP,
	CONSTRAINT pk_meta_isvsign PRIMARY KEY (fnumber, fappgroup)
);

CREATE TABLE t_bas_parampublish (
	fformid VARCHAR(100) NOT NULL,
	fcloudid VARCHAR(36) DEFAULT '',
	fappid VARCHAR(36) DEFAULT '',
	CONSTRAINT pk_bas_parampublish PRIMARY KEY (fformid)
);

CREATE TABLE t_meta_objecttyperef (
	fid BIGINT NOT NULL,
	fentityid VARCHAR(36) DEFAULT '',
	fobjecttypeid VARCHAR(100) DEFAULT '',
	frefentityid VARCHAR(36) DEFAULT '',
	frefobjecttypeid VARCHAR(100) DEFAULT '',
	ftablename VARCHAR(100) DEFAULT '',
	ffieldname VARCHAR(100) DEFAULT '',
	fassttypeid VARCHAR(36) DEFAULT '',
	fsqlloadidbytime VARCHAR(1000) DEFAULT '',
	CONSTRAINT pk_meta_objecttyperef PRIMARY KEY (fid)
);
