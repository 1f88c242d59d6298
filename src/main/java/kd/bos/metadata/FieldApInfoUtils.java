package kd.bos.metadata;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillTypeControlInfo;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;

/**
 * The control settings of the fields on a form: for each field control (by its key) the field, whether the
 * field is must-input, and in which form statuses the control is visible and locked.
 */
public class FieldApInfoUtils {

	/**
	 * The form statuses a control's Visible and Lock settings name.
	 */
	public static final String[] STATUSES = { "new", "edit", "view", "submit", "audit" };

	/**
	 * The settings on the entity's own form.
	 */
	public static Map<String, BillTypeControlInfo> getFullControlInfos(String entityNumber) {
		return getFullControlInfos(entityNumber, entityNumber, false);
	}

	/**
	 * The settings on the layout formNumber of the entity's bill.
	 */
	public static Map<String, BillTypeControlInfo> getFullControlInfos(String formNumber, String entityNumber) {
		return getFullControlInfos(formNumber, entityNumber, false);
	}

	/**
	 * The settings on the form's design metadata, or with runtime set on its runtime metadata; none when
	 * the form or the entity is not found.
	 */
	public static Map<String, BillTypeControlInfo> getFullControlInfos(String formNumber, String entityNumber, boolean runtime) {
		// Keeps the form's control order. A later control with an already seen key replaces the
		// earlier info but keeps its position.
		Map<String, BillTypeControlInfo> infos = new LinkedHashMap<>();
		FormMetadata form = (FormMetadata) read(MetadataDao.getIdByNumber(formNumber, MetaCategory.Form), MetaCategory.Form, runtime);
		if (form == null) {
			return infos;
		}
		// A form without entity metadata is bound to the entity before its fields are looked up.
		// The entity is read the same way as the form, design or runtime.
		if (form.getEntityMetadata() == null) {
			EntityMetadata entity = (EntityMetadata) read(MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity),
					MetaCategory.Entity, runtime);
			if (entity == null) {
				return infos;
			}
			form.bindEntityMetadata(entity);
		}
		for (ControlAp<?> ap : form.getItems()) {
			// Only field controls that have a field count; other controls are skipped.
			Field<?> field = ap instanceof FieldAp ? ((FieldAp) ap).getField() : null;
			if (field == null) {
				continue;
			}
			BillTypeControlInfo info = new BillTypeControlInfo();
			info.setFieldKey(ap.getKey());
			info.setFieldId(((FieldAp) ap).getFieldId());
			info.setEntityFieldKey(field.getKey());
			info.setMustInput(field.isMustInput());
			// A hidden or invisible control is visible in no status, whatever its Visible setting
			// says.
			boolean shown = !ap.isHidden() && !ap.isInvisible();
			for (String status : STATUSES) {
				// A null Visible setting means visible in every status, while a blank one means
				// visible in none. A null or blank Lock means locked in none.
				info.addVisible(status, shown && (ap.getVisible() == null || hasStatus(ap.getVisible(), status)));
				info.addLock(status, hasStatus(ap.getLock(), status));
			}
			infos.put(ap.getKey(), info);
		}
		return infos;
	}

	private static AbstractMetadata read(String id, MetaCategory category, boolean runtime) {
		// A blank id means the number was not found, so nothing is read and the caller returns no
		// settings.
		if (StringUtils.isBlank(id)) {
			return null;
		}
		return runtime ? MetadataDao.readRuntimeMeta(id, category) : MetadataDao.readMeta(id, category);
	}

	private static boolean hasStatus(String statuses, String status) {
		if (StringUtils.isNotBlank(statuses)) {
			// Lists are comma separated, matched ignoring case and the spaces around items. For
			// example, "New, edit" holds new and edit.
			for (String s : statuses.split(",")) {
				if (s.trim().equalsIgnoreCase(status)) {
					return true;
				}
			}
		}
		return false;
	}
}
