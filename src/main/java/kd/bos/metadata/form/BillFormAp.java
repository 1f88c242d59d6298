package kd.bos.metadata.form;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;

/**
 * The root control of a bill form. Besides the bill's own layout it holds the layouts of its list,
 * its mobile form and its mobile list, each a form metadata of its own.
 */
public class BillFormAp extends FormAp {

	private FormMetadata listMeta;
	private FormMetadata mobMeta;
	private FormMetadata mobListMeta;

	@ComplexPropertyAttribute(name = "ListMeta")
	public FormMetadata getListMeta() {
		return listMeta;
	}

	public void setListMeta(FormMetadata listMeta) {
		this.listMeta = listMeta;
	}

	@ComplexPropertyAttribute(name = "MobMeta")
	public FormMetadata getMobMeta() {
		return mobMeta;
	}

	public void setMobMeta(FormMetadata mobMeta) {
		this.mobMeta = mobMeta;
	}

	@ComplexPropertyAttribute(name = "MobListMeta")
	public FormMetadata getMobListMeta() {
		return mobListMeta;
	}

	public void setMobListMeta(FormMetadata mobListMeta) {
		this.mobListMeta = mobListMeta;
	}

	@Override
	protected String getModelType() {
		return "bill";
	}
}
