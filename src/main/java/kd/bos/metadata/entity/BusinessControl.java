/*
 * Holds an entity's business switches as booleans that the ORM serialises through the annotated
 * getters. QingAnalysis and EnableImport start true, in both their field and their
 * DefaultValueAttribute. All other switches start false.
 */
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The business features an entity takes part in: coding rules, bill types, bill conversion,
 * vouchers, number search, light analysis, import and printing.
 */
public class BusinessControl {

	private boolean codeNumber;
	private boolean billType;
	private boolean botp;
	private boolean voucher;
	private boolean noSearchEnabled;
	/**
	 * Keep this initialiser and the DefaultValueAttribute on the getter in step, both true.
	 */
	private boolean qingAnalysis = true;
	private boolean enableImport = true;
	/**
	 * The getter isIsprint and the property name Isprint follow this field name as it stands.
	 */
	private boolean isprint;

	@SimplePropertyAttribute(name = "CodeNumber")
	public boolean isCodeNumber() {
		return codeNumber;
	}

	public void setCodeNumber(boolean codeNumber) {
		this.codeNumber = codeNumber;
	}

	@SimplePropertyAttribute(name = "BillType")
	public boolean isBillType() {
		return billType;
	}

	public void setBillType(boolean billType) {
		this.billType = billType;
	}

	@SimplePropertyAttribute(name = "Botp")
	public boolean isBotp() {
		return botp;
	}

	public void setBotp(boolean botp) {
		this.botp = botp;
	}

	@SimplePropertyAttribute(name = "Voucher")
	public boolean isVoucher() {
		return voucher;
	}

	public void setVoucher(boolean voucher) {
		this.voucher = voucher;
	}

	@SimplePropertyAttribute(name = "NoSearchEnabled")
	public boolean isNoSearchEnabled() {
		return noSearchEnabled;
	}

	public void setNoSearchEnabled(boolean noSearchEnabled) {
		this.noSearchEnabled = noSearchEnabled;
	}

	@SimplePropertyAttribute(name = "QingAnalysis")
	@DefaultValueAttribute("true")
	public boolean isQingAnalysis() {
		return qingAnalysis;
	}

	public void setQingAnalysis(boolean qingAnalysis) {
		this.qingAnalysis = qingAnalysis;
	}

	@SimplePropertyAttribute(name = "EnableImport")
	@DefaultValueAttribute("true")
	public boolean isEnableImport() {
		return enableImport;
	}

	public void setEnableImport(boolean enableImport) {
		this.enableImport = enableImport;
	}

	@SimplePropertyAttribute(name = "Isprint")
	public boolean isIsprint() {
		return isprint;
	}

	public void setIsprint(boolean isprint) {
		this.isprint = isprint;
	}
}
