package kd.bos.metadata.form;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;

/**
 * The root control of a bill form. Besides the bill's own layout it holds the layouts of its list,
 * its mobile form and its mobile list, each a form metadata of its own.
 */
public class BillFormAp extends FormAp {

	/**
	 * listMeta and mobListMeta may be null or have no items; buildListMeta then adds no rows for
	 * them.
	 */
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

	/**
	 * Besides the bill's own rows, its list and its mobile list each give their configuration (key
	 * "Config") and their client layout naming the bill (key "List"), as rows of kind List or MobList.
	 */
	@Override
	public void buildRuntimeMeta(List<RuntimeFormMeta> metas, String runtimeVersion) {
		// The bill's own rows come first, then the list rows, then the mobile list rows.
		super.buildRuntimeMeta(metas, runtimeVersion);
		buildListMeta(metas, listMeta, RuntimeMetaType.List, runtimeVersion);
		buildListMeta(metas, mobListMeta, RuntimeMetaType.MobList, runtimeVersion);
	}

	private void buildListMeta(List<RuntimeFormMeta> metas, FormMetadata list, RuntimeMetaType type, String runtimeVersion) {
		if (list == null || list.getItems().isEmpty()) {
			return;
		}
		// The list takes the bill's app and entity before its config and control map are made, so
		// both are built against the bill's entity.
		list.setBizappId(formMetadata.getBizappId());
		list.bindEntityMetadata(formMetadata.getEntityMetadata());
		FormConfig config = list.getRootAp().createFormConfig();
		// The list's config names the bill form key as its entity type and carries the caller's
		// runtime version.
		config.setEntityTypeId(getKey());
		config.setVersion(runtimeVersion);
		Map<String, Object> ctl = list.getRootAp().createControl();
		// The list's client layout names the bill by its key.
		ctl.put("billFormId", getKey());
		// List and mobile list rows share the keys "Config" and "List"; only the type sets them
		// apart.
		addRuntimeMeta(metas, "Config", type, ControlTypes.toJsonString(config));
		addRuntimeMeta(metas, "List", type, SerializationUtils.toJsonString(ctl));
	}

	private void addRuntimeMeta(List<RuntimeFormMeta> metas, String key, RuntimeMetaType type, String data) {
		// Each row is made by the bill's form metadata, so it is stored with the bill, not with
		// the list form.
		RuntimeFormMeta meta = formMetadata.createRuntimeFormMeta();
		meta.setKey(key);
		meta.setType(type.getValue());
		meta.setData(data);
		metas.add(meta);
	}
}
