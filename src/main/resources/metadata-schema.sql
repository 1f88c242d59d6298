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
	fsubsysid VARCHAR(36) DEFAULT '',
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
	fsubsysid VARCHAR(36) DEFAULT '',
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
	flayoutsolution VARCHAR(36) DEFAULT '',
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

CREATE TABLE t_meta_form (
	fpkid VARCHAR(36) NOT NULL,
	fid VARCHAR(36) DEFAULT '',
	fnumber VARCHAR(100) DEFAULT '',
	fkey VARCHAR(100) DEFAULT '',
	ftype INT DEFAULT 0,
	fdata CLOB,
	CONSTRAINT pk_meta_form PRIMARY KEY (fpkid)
);

CREATE TABLE t_meta_entity (
	fpkid VARCHAR(36) NOT NULL,
	fid VARCHAR(36) DEFAULT '',
	fnumber VARCHAR(100) DEFAULT '',
	fkey VARCHAR(100) DEFAULT '',
	ftype INT DEFAULT 0,
	fdata CLOB,
	fversion VARCHAR(50) DEFAULT '',
	CONSTRAINT pk_meta_entity PRIMARY KEY (fpkid)
);

CREATE TABLE t_bas_flextype (
	fid INT NOT NULL,
	fnumber VARCHAR(100) DEFAULT '',
	fname VARCHAR(255) DEFAULT '',
	fformnumber VARCHAR(100) DEFAULT '',
	fflexdatatable VARCHAR(100) DEFAULT '',
	CONSTRAINT pk_bas_flextype PRIMARY KEY (fid)
);

CREATE TABLE t_bas_flexproperty (
	fid BIGINT NOT NULL,
	fnumber VARCHAR(100) DEFAULT '',
	fglname VARCHAR(255) DEFAULT '',
	fflexfield VARCHAR(100) DEFAULT '',
	forgfunc BIGINT DEFAULT 0,
	forgfuncnumber VARCHAR(100) DEFAULT '',
	findex INT DEFAULT 0,
	fvaluesource VARCHAR(100) DEFAULT '',
	fvaluetype CHAR(1) DEFAULT '3',
	fdisplaystyle INT DEFAULT 0,
	fassistanttype VARCHAR(36) DEFAULT '',
	fdatatype VARCHAR(20) DEFAULT 'text',
	fprecision INT DEFAULT 0,
	fscale INT DEFAULT 0,
	fmin VARCHAR(50) DEFAULT '',
	fmax VARCHAR(50) DEFAULT '',
	fdatamaxlen INT DEFAULT 0,
	fbasedatavaluecondition CLOB,
	CONSTRAINT pk_bas_flexproperty PRIMARY KEY (fid)
);

CREATE TABLE t_bas_flexproperty_l (
	fpkid VARCHAR(36) NOT NULL,
	fid BIGINT NOT NULL,
	flocaleid VARCHAR(10) DEFAULT '',
	fname VARCHAR(255) DEFAULT '',
	CONSTRAINT pk_bas_flexproperty_l PRIMARY KEY (fpkid)
);

CREATE TABLE t_bas_billtypefield (
	fentryid BIGINT NOT NULL,
	fid BIGINT NOT NULL,
	ffieldkey VARCHAR(100) DEFAULT '',
	fmustinput CHAR(1) DEFAULT '0' NOT NULL,
	fvisiblenew CHAR(1) DEFAULT '1' NOT NULL,
	fvisibleedit CHAR(1) DEFAULT '1' NOT NULL,
	fvisibleview CHAR(1) DEFAULT '1' NOT NULL,
	fvisiblesubmit CHAR(1) DEFAULT '1' NOT NULL,
	fvisibleaudit CHAR(1) DEFAULT '1' NOT NULL,
	flocknew CHAR(1) DEFAULT '0' NOT NULL,
	flockedit CHAR(1) DEFAULT '0' NOT NULL,
	flockview CHAR(1) DEFAULT '0' NOT NULL,
	flocksubmit CHAR(1) DEFAULT '0' NOT NULL,
	flockaudit CHAR(1) DEFAULT '0' NOT NULL,
	fdefaultvalue VARCHAR(255) DEFAULT '',
	CONSTRAINT pk_bas_billtypefield PRIMARY KEY (fentryid)
);

CREATE TABLE t_meta_permfunction (
	fid VARCHAR(36) NOT NULL,
	fdentitytypeid VARCHAR(36) DEFAULT '',
	fentitytypeid VARCHAR(100) DEFAULT '',
	fpermitemid VARCHAR(36) DEFAULT '',
	fbizappid VARCHAR(36) DEFAULT '',
	CONSTRAINT pk_meta_permfunction PRIMARY KEY (fid)
);

CREATE TABLE t_meta_publishapp (
	fid VARCHAR(36) NOT NULL,
	fbizobjid VARCHAR(100) DEFAULT '',
	fbizappid VARCHAR(36) DEFAULT '',
	CONSTRAINT pk_meta_publishapp PRIMARY KEY (fid)
);

CREATE TABLE t_meta_bizunitrelform (
	fid VARCHAR(36) NOT NULL,
	fbizappid VARCHAR(36) DEFAULT '',
	fbizunitid VARCHAR(36) DEFAULT '',
	fformid VARCHAR(36) DEFAULT '',
	CONSTRAINT pk_meta_bizunitrelform PRIMARY KEY (fid)
);

CREATE TABLE t_meta_script (
	fid VARCHAR(36) NOT NULL,
	fnumber VARCHAR(100) DEFAULT '',
	fname VARCHAR(255) DEFAULT '',
	fbizappid VARCHAR(36) DEFAULT '',
	fisv VARCHAR(50) DEFAULT '',
	fcontent CLOB,
	CONSTRAINT pk_meta_script PRIMARY KEY (fid)
);

CREATE TABLE t_meta_card (
	fid VARCHAR(36) NOT NULL,
	fnumber VARCHAR(100) DEFAULT '',
	fbizappid VARCHAR(36) DEFAULT '',
	fdata CLOB,
	CONSTRAINT pk_meta_card PRIMARY KEY (fid)
);

CREATE TABLE t_meta_card_l (
	fpkid VARCHAR(36) NOT NULL,
	fid VARCHAR(36) NOT NULL,
	flocaleid VARCHAR(10) DEFAULT '',
	fname VARCHAR(255) DEFAULT '',
	CONSTRAINT pk_meta_card_l PRIMARY KEY (fpkid)
);

CREATE TABLE t_meta_schema (
	fid VARCHAR(36) NOT NULL,
	fnumber VARCHAR(100) DEFAULT '',
	fformid VARCHAR(100) DEFAULT '',
	fdata CLOB,
	CONSTRAINT pk_meta_schema PRIMARY KEY (fid)
);

CREATE TABLE t_meta_schema_l (
	fpkid VARCHAR(36) NOT NULL,
	fid VARCHAR(36) NOT NULL,
	flocaleid VARCHAR(10) DEFAULT '',
	fname VARCHAR(255) DEFAULT '',
	CONSTRAINT pk_meta_schema_l PRIMARY KEY (fpkid)
);

CREATE TABLE t_meta_appruntime (
	fid VARCHAR(36) NOT NULL,
	fappid VARCHAR(100) DEFAULT '',
	fseq INT DEFAULT 0,
	fcloudid VARCHAR(36) DEFAULT '',
	fcloudnum VARCHAR(100) DEFAULT '',
	fdbroute VARCHAR(50) DEFAULT '',
	fimage VARCHAR(500) DEFAULT '',
	fhomeid VARCHAR(36) DEFAULT '',
	fhomenum VARCHAR(100) DEFAULT '',
	fopentype VARCHAR(10) DEFAULT '',
	falluserapp VARCHAR(10) DEFAULT '',
	fusertype VARCHAR(50) DEFAULT '',
	forgfunc VARCHAR(500) DEFAULT '',
	fvisible VARCHAR(10) DEFAULT '',
	fdeploystatus VARCHAR(10) DEFAULT '',
	ftimestamp TIMESTAMP,
	fdata CLOB,
	CONSTRAINT pk_meta_appruntime PRIMARY KEY (fid)
);

CREATE TABLE t_meta_appruntime_l (
	fpkid VARCHAR(36) NOT NULL,
	fappid VARCHAR(100) DEFAULT '',
	flocaleid VARCHAR(10) DEFAULT '',
	fname VARCHAR(255) DEFAULT '',
	fdescription VARCHAR(500) DEFAULT '',
	CONSTRAINT pk_meta_appruntime_l PRIMARY KEY (fpkid)
);

CREATE TABLE t_meta_menuruntime (
	fid VARCHAR(36) NOT NULL,
	fappid VARCHAR(100) DEFAULT '',
	fseq INT DEFAULT 0,
	fformid VARCHAR(100) DEFAULT '',
	fparamtype VARCHAR(50) DEFAULT '',
	fparams VARCHAR(2000) DEFAULT '',
	fopentype VARCHAR(50) DEFAULT '',
	fpermission VARCHAR(100) DEFAULT '',
	fparentid VARCHAR(36) DEFAULT '',
	fnavivector VARCHAR(500) DEFAULT '',
	fshortcuticon VARCHAR(500) DEFAULT '',
	fmenutype VARCHAR(10) DEFAULT '',
	flinkurl VARCHAR(1000) DEFAULT '',
	ftimestamp TIMESTAMP,
	fdata CLOB,
	CONSTRAINT pk_meta_menuruntime PRIMARY KEY (fid)
);

CREATE TABLE t_meta_menuruntime_l (
	fpkid VARCHAR(36) NOT NULL,
	fid VARCHAR(36) NOT NULL,
	flocaleid VARCHAR(10) DEFAULT '',
	fname VARCHAR(255) DEFAULT '',
	fdescription VARCHAR(500) DEFAULT '',
	fformname VARCHAR(255) DEFAULT '',
	CONSTRAINT pk_meta_menuruntime_l PRIMARY KEY (fpkid)
);

CREATE TABLE t_meta_bizcloud (
	fid VARCHAR(36) NOT NULL,
	fnumber VARCHAR(100) DEFAULT '',
	CONSTRAINT pk_meta_bizcloud PRIMARY KEY (fid)
);

CREATE TABLE t_devp_appwhitelist (
	fbizappid VARCHAR(36) NOT NULL,
	fisapphelper CHAR(1) DEFAULT '0',
	CONSTRAINT pk_devp_appwhitelist PRIMARY KEY (fbizappid)
);

CREATE TABLE t_meta_mainentityinfo (
	fid VARCHAR(100) NOT NULL,
	fdentityid VARCHAR(36) DEFAULT '',
	ftablename VARCHAR(100) DEFAULT '',
	fpkfieldname VARCHAR(100) DEFAULT '',
	fpkfieldtype INT DEFAULT 0,
	fnumberfieldkey VARCHAR(100) DEFAULT '',
	fnamefieldkey VARCHAR(100) DEFAULT '',
	fnameislocale CHAR(1) DEFAULT '0',
	fmainorgfieldkey VARCHAR(100) DEFAULT '',
	fmodeltype VARCHAR(50) DEFAULT '',
	fbizappid VARCHAR(36) DEFAULT '',
	fappid VARCHAR(100) DEFAULT '',
	fcodenumber CHAR(1) DEFAULT '0',
	fbilltype CHAR(1) DEFAULT '0',
	fbotp CHAR(1) DEFAULT '0',
	fvoucher CHAR(1) DEFAULT '0',
	fistemplate CHAR(1) DEFAULT '0',
	fisqinganalysis CHAR(1) DEFAULT '1',
	fenableimport CHAR(1) DEFAULT '1',
	fnosearchenabled CHAR(1) DEFAULT '0',
	fisprint CHAR(1) DEFAULT '0',
	fenablenameversion CHAR(1) DEFAULT '0',
	CONSTRAINT pk_meta_mainentityinfo PRIMARY KEY (fid)
);

CREATE TABLE t_meta_mainentityinfo_l (
	fpkid VARCHAR(36) NOT NULL,
	fid VARCHAR(100) NOT NULL,
	flocaleid VARCHAR(10) DEFAULT '',
	fname VARCHAR(255) DEFAULT '',
	CONSTRAINT pk_meta_mainentityinfo_l PRIMARY KEY (fpkid)
);

CREATE TABLE t_meta_entityinfo (
	fentryid VARCHAR(36) NOT NULL,
	fid VARCHAR(100) DEFAULT '',
	fseq INT DEFAULT 0,
	fmainentityid VARCHAR(36) DEFAULT '',
	fentityid VARCHAR(36) DEFAULT '',
	fentitykey VARCHAR(100) DEFAULT '',
	ftablename VARCHAR(100) DEFAULT '',
	ftableid BIGINT DEFAULT 0,
	fisdeleted CHAR(1) DEFAULT '0',
	CONSTRAINT pk_meta_entityinfo PRIMARY KEY (fentryid)
);

CREATE TABLE t_botp_tabledefine (
	fid VARCHAR(36) NOT NULL,
	fmainentitykey VARCHAR(100) DEFAULT '',
	fentrykey VARCHAR(100) DEFAULT '',
	ftablename VARCHAR(100) DEFAULT '',
	ftableid BIGINT DEFAULT 0,
	fcreatetime TIMESTAMP,
	fcreateuserid BIGINT DEFAULT 0,
	CONSTRAINT pk_botp_tabledefine PRIMARY KEY (fid)
);

CREATE TABLE t_meta_scriptrelpage (
	fid BIGINT NOT NULL,
	fpageid VARCHAR(36) DEFAULT '',
	fscriptid VARCHAR(36) DEFAULT '',
	fenable CHAR(1) DEFAULT '1',
	CONSTRAINT pk_meta_scriptrelpage PRIMARY KEY (fid)
);

CREATE TABLE t_meta_bizobjlayoutrel (
	fid VARCHAR(36) NOT NULL,
	fformid VARCHAR(36) DEFAULT '',
	fentityid VARCHAR(36) DEFAULT '',
	fcreatetime TIMESTAMP,
	CONSTRAINT pk_meta_bizobjlayoutrel PRIMARY KEY (fid)
);
