package kd.bos.metadata.lang;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.DcBinder;

/**
 * Gathers the texts of a metadata for the designer's language editor: per element id, per
 * locale-string property, its texts.
 */
public class LangItemBuilder {

	private final DcBinder binder;
	private Map<String, Map<String, Object>> localeItemValues = new LinkedHashMap<>();

	public LangItemBuilder(DcBinder binder) {
		this.binder = binder;
	}

	/**
	 * Gathers the texts of the metadata, in every language when lang is null, otherwise in that
	 * language; each call starts a new gathering.
	 */
	public void builderResouces(Object metadata, String lang) {
		// Each call makes a new map, so a map returned by an earlier call is not changed.
		localeItemValues = new LinkedHashMap<>();
		if (metadata != null) {
			gather(metadata, lang);
		}
	}

	public Map<String, Map<String, Object>> getLocaleItemValues() {
		return localeItemValues;
	}

	private void gather(Object entity, String lang) {
		// An element without an id still has its nested elements gathered; only its own texts are
		// skipped.
		Object id = LangWriter.keyOf(binder, entity);
		for (IDataEntityProperty p : binder.getDataEntityType(entity).getProperties()) {
			Object value = p.getValue(entity);
			// Empty texts are skipped, so an element with no texts gets no entry. Entries keep the
			// order in which elements are walked.
			if (value instanceof ILocaleString && id != null && !((ILocaleString) value).isEmpty()) {
				ILocaleString texts = (ILocaleString) value;
				localeItemValues.computeIfAbsent(id.toString(), k -> new LinkedHashMap<>()).put(p.getName(),
						lang == null ? LocaleString.fromMap(texts) : texts.getItem(lang));
			} else if (p instanceof IComplexProperty && value != null) {
				gather(value, lang);
			} else if (p instanceof ICollectionProperty && value instanceof List) {
				for (Object item : (List<?>) value) {
					gather(item, lang);
				}
			}
		}
	}
}
