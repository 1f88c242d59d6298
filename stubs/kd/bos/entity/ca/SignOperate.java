// Small stand-in for the platform's kd.bos.entity.ca.SignOperate, written from this module's calls.
package kd.bos.entity.ca;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * An operation of a signature rule, by its operation key.
 */
public class SignOperate {

	private String opCode;

	@SimplePropertyAttribute
	public String getOpCode() {
		return opCode;
	}

	public void setOpCode(String opCode) {
		this.opCode = opCode;
	}
}
