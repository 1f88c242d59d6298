/*
 * Builds and caches, for each model-type name, the list of ORM entity types that a metadata binder
 * resolves elements against. The private constructor picks the lists. Every name but "AppModel"
 * gets the form and entity classes, and "AppModel" and "*" get the app classes, so "*" gets both.
 * getDomainModelType maps allTypes or a blank name to "*" and builds each model once in a
 * ConcurrentHashMap. After that, all callers share the same instance and its element list.
 */
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.devportal.AppElement;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.JsonSubEntryEntity;
import kd.bos.metadata.entity.LinkEntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.NameVersionEntryEntity;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.metadata.entity.ReportQueryEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.TreeEntryEntity;
import kd.bos.metadata.entity.TreeSubEntryEntity;
import kd.bos.metadata.entity.businessfield.AddressField;
import kd.bos.metadata.entity.businessfield.AssistantField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.businessfield.FlexField;
import kd.bos.metadata.entity.businessfield.GroupField;
import kd.bos.metadata.entity.businessfield.MasterIdField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.businessfield.PriceField;
import kd.bos.metadata.entity.businessfield.RefBillField;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.TelephoneField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.operation.NetCtrlOperation;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.ParameterFormAp;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.metadata.form.cardentry.CardEntryAp;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.cardentry.CardEntryFlexPanelAp;
import kd.bos.metadata.form.cardentry.CardEntryRowAp;
import kd.bos.metadata.form.cardentry.CardEntryViewAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.GridFlatPanelAp;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.EntryFieldContainerAp;
import kd.bos.metadata.form.control.EntryFieldGroupAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.FlatFieldAp;
import kd.bos.metadata.form.control.OperationColumnAp;
import kd.bos.metadata.form.control.ToolbarAp;
import kd.bos.metadata.form.rule.FormRule;
import kd.bos.metadata.kflow.rule.KFlowRule;

/**
 * The types a model's metadata documents are made of: the metadata classes and the element
 * classes of their polymorphic lists, each bound by its class name. The form models (dynamic
 * forms, bills, basedata, lists, mobile, print, ...) share the form and entity elements; "AppModel"
 * has the app's. A new element class is added to its list here.
 */
public class DomainModelType {

	/**
	 * A model with this name holds only the app classes and none of the form ones.
	 */
	private static final String APP_MODEL = "AppModel";
	/**
	 * Cache key of the model holding both lists, reached through allTypes or a blank model type.
	 */
	private static final String ALL = "*";

	/**
	 * Classes shared by every model except "AppModel". add turns them into ORM types in this array
	 * order, once per model when that model is first built.
	 */
	private static final Class<?>[] FORM_TYPES = { FormMetadata.class, EntityMetadata.class, PrintMetadata.class,
			// form controls
			FormAp.class, BillFormAp.class, ParameterFormAp.class, ContainerAp.class, FlexPanelAp.class,
			GridFlatPanelAp.class, TabAp.class, TabPageAp.class, ToolbarAp.class, BarItemAp.class, ButtonAp.class,
			FieldAp.class, FlatFieldAp.class, EntryAp.class, EntryFieldAp.class, EntryFieldContainerAp.class,
			EntryFieldGroupAp.class, OperationColumnAp.class, CardEntryAp.class, CardEntryFieldAp.class,
			CardEntryFlexPanelAp.class, CardEntryRowAp.class, CardEntryViewAp.class,
			// entities and fields
			MainEntity.class, BillEntity.class, BaseEntity.class, QueryEntity.class, ReportQueryEntity.class,
			EntryEntity.class, LinkEntryEntity.class, NameVersionEntryEntity.class, SubEntryEntity.class,
			JsonSubEntryEntity.class, TreeEntryEntity.class, TreeSubEntryEntity.class, TextField.class,
			MuliLangTextField.class, TelephoneField.class, ComboField.class, BigIntField.class, DecimalField.class,
			DateTimeField.class, DateField.class, PriceField.class, BasedataField.class, AssistantField.class,
			GroupField.class, MasterIdField.class, MulBasedataField.class, AddressField.class, BasedataPropField.class,
			FlexField.class, RefBillField.class,
			// items of polymorphic lists
			Operation.class, NetCtrlOperation.class, BizRule.class, FormRule.class, KFlowRule.class };

	/**
	 * The app model's classes, which the "*" model also gets after FORM_TYPES.
	 */
	private static final Class<?>[] APP_TYPES = { AppMetadata.class, AppElement.class, AppMenuElement.class };

	/**
	 * Holds one instance per distinct name, and each unknown name gets its own entry holding the
	 * form classes. computeIfAbsent runs the constructor at most once per key, even under
	 * concurrent first calls.
	 */
	private static final Map<String, DomainModelType> MODELS = new ConcurrentHashMap<>();

	/**
	 * Filled only by the constructor and returned as is by getElementTypes, so every caller of the
	 * cached instance shares this list.
	 */
	private final List<IDataEntityType> elementTypes = new ArrayList<>();

	private DomainModelType(String name) {
		// Any name other than "AppModel", including "*" and names not listed here, gets the form
		// classes.
		if (!APP_MODEL.equals(name)) {
			add(FORM_TYPES);
		}
		// Worked cases: "AppModel" gets only APP_TYPES, "*" gets FORM_TYPES then APP_TYPES, and
		// any other name gets FORM_TYPES alone.
		if (APP_MODEL.equals(name) || ALL.equals(name)) {
			add(APP_TYPES);
		}
	}

	/**
	 * The domain model of the model type. With allTypes, or for a blank model type, the types of
	 * every model, for documents whose model type is not known (as when two versions of a deploy
	 * file are compared).
	 */
	public static DomainModelType getDomainModelType(String modelType, boolean allTypes) {
		// The || binds tighter than ?:, so allTypes wins: ("AppModel", true) still yields the "*"
		// model, and a blank name with allTypes false yields "*" too.
		String name = allTypes || StringUtils.isBlank(modelType) ? ALL : modelType;
		// The cache key is also the constructor's argument, so the constructor sees "*" in both
		// the allTypes case and the blank case.
		return MODELS.computeIfAbsent(name, DomainModelType::new);
	}

	private void add(Class<?>[] types) {
		for (Class<?> type : types) {
			// If building an entity type throws, the exception leaves computeIfAbsent and no cache
			// entry is stored, so the next call retries the build.
			elementTypes.add(OrmUtils.getDataEntityType(type));
		}
	}

	public List<IDataEntityType> getElementTypes() {
		return elementTypes;
	}
}
