// Small stand-in for the platform's kd.bos.entity.ca.CertRule, written from this module's calls.
package kd.bos.entity.ca;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A bill's signature rule: the field holding the signature, the operations that sign the bill and
 * those that verify its signature.
 */
public class CertRule {

	private String signField;
	private List<SignOperate> signoperate = new ArrayList<>();
	private List<SignOperate> verifyoperate = new ArrayList<>();

	@SimplePropertyAttribute
	public String getSignField() {
		return signField;
	}

	public void setSignField(String signField) {
		this.signField = signField;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = SignOperate.class)
	public List<SignOperate> getSignoperate() {
		return signoperate;
	}

	public void setSignoperate(List<SignOperate> signoperate) {
		this.signoperate = signoperate;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = SignOperate.class)
	public List<SignOperate> getVerifyoperate() {
		return verifyoperate;
	}

	public void setVerifyoperate(List<SignOperate> verifyoperate) {
		this.verifyoperate = verifyoperate;
	}
}
