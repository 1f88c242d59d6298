/*
 * Runs a form version comparison in two parts, form and entity, and merges a selected subset back
 * into deploy output. compareToNode must run first: it creates the form and entity comparers, and
 * buildXml later reads their serializers and merge results. buildXml splits the selected ids by
 * the "FormMetadata" and "EntityMetadata" prefixes and narrows each difference tree. It then
 * merges the form, then the entity, which receives the merged form through MergeContext. Both
 * results go to an XcDeployForm. In layout mode entity ids are ignored and no entity merge or
 * template sync takes place.
 */
package kd.bos.metadata.vercompare;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.DesignEntityMetaL;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;

public class XmlFormMetadata implements IXmlCompare, Serializable {
	private static final long serialVersionUID = -5407420611164503903L;
	/**
	 * When true, only the form part is merged: entity ids are dropped, both entity merges are
	 * skipped and setTemplate does nothing.
	 */
	private boolean isLayout=false;
	private XcFormMetadata form;
	private XcEntityMetadata entity;
	
	public boolean isLayout() {
		return isLayout;
	}

	public void setLayout(boolean layout) {
		this.isLayout = layout;
	}

	public XcFormMetadata getForm() {
		return form;
	}

	public void setForm(XcFormMetadata form) {
		this.form = form;
	}

	public XcEntityMetadata getEntity() {
		return entity;
	}

	public void setEntity(XcEntityMetadata entity) {
		this.entity = entity;
	}

	@Override
	public List<DcTreeNode> compareToNode(String xmlVer1, String xmlVer2, boolean isOnlyDiff) {
		// The form node is always at index 0. The entity node follows at index 1 only when the
		// entity comparison returns one, and buildXml relies on this order.
		List<DcTreeNode> dcTreeNodes = new ArrayList<>(2);
		this.form = new XcFormMetadata();
		DcTreeNode formNode = this.form.compare(xmlVer1, xmlVer2, isOnlyDiff);
		this.entity = new XcEntityMetadata();
		DcTreeNode entityNode = this.entity.compare(xmlVer1, xmlVer2, isOnlyDiff);
		dcTreeNodes.add(formNode);
		if (entityNode != null) {
			dcTreeNodes.add(entityNode);
		}
		return dcTreeNodes;
	}

	@Override
	public String buildXml(List<DcTreeNode> dcTreeNodes, TreeNode treeNodes, List<String> selectIds,
			MergeContext mergeContext) {
		// Ids that start with neither prefix are dropped. Entity ids stay null in layout mode.
		String[] formIds = selectIds.stream().filter(s -> s.startsWith("FormMetadata")).toArray(String[]::new);
		String[] entityIds = null;
		if (!this.isLayout) {
			entityIds = selectIds.stream().filter(s -> s.startsWith("EntityMetadata")).toArray(String[]::new);
		}
		// An empty list returns null before any merge, so no deploy output is produced.
		if (dcTreeNodes.isEmpty()) {
			return null;
		}
		// 处理只选择第一层（根元素）的情况
		if (formIds.length == 1 && "FormMetadata".equals(formIds[0])) {
			// If the root alone is selected and its tree node carries no data, formIds becomes
			// null. buildXml then marks the deploy form as unchanged.
			TreeNode formNode = treeNodes.getTreeNode("FormMetadata");
			if (formNode != null && formNode.getData() == null) {
				formIds = null;
			}
		}
		DcTreeNode selectFormNode = DcTreeNodeUtil.selectNodes(dcTreeNodes.get(0), formIds);
		if (entityIds != null && entityIds.length == 1 && "EntityMetadata".equals(entityIds[0]) && !this.isLayout) {
			TreeNode entityNode = treeNodes.getTreeNode("EntityMetadata");
			if (entityNode != null && entityNode.getData() == null) {
				entityIds = null;
			}
		}

		// The entity tree is narrowed only when entity ids exist and a second node is present;
		// otherwise null is passed on.
		DcTreeNode selectEntityNode = entityIds != null && dcTreeNodes.size()>=2 ? DcTreeNodeUtil.selectNodes(dcTreeNodes.get(1), entityIds) : null;
		return buildXml(selectFormNode, selectEntityNode, formIds,mergeContext);
	}

	// 合并form和entity，entity的合并会用到form的合并结果
	public String buildXml(DcTreeNode formNode, DcTreeNode entityNode, String[] formIds,MergeContext mergeContext) {
		XcFormMetadata formMetadata = this.form;
		// 合并结果
		DesignFormMeta designFormMeta = null;
		DesignEntityMeta designEntityMeta = null;
		DesignFormMetaL designFormMetaL = null;
		DesignEntityMetaL designEntityMetaL = null;
		// Both branches merge the last version's form metadata. The difference is whether a null
		// or the narrowed tree is applied to it.
		if (StringUtils.isBlank(formNode)) {
			Object mergeFormMeta = formMetadata.merge(formMetadata.getLastSerializer().getFormMetadata(), null,mergeContext);
			if (mergeFormMeta instanceof DesignFormMeta) {
				designFormMeta = (DesignFormMeta) mergeFormMeta;
			} else if (mergeFormMeta instanceof DesignFormMetaL) {
				designFormMetaL = (DesignFormMetaL) mergeFormMeta;
			}
		} else {
			Object mergeFormMeta = formMetadata.merge(formMetadata.getLastSerializer().getFormMetadata(), formNode,mergeContext);
			if (mergeFormMeta instanceof DesignFormMeta) {
				designFormMeta = (DesignFormMeta) mergeFormMeta;
			} else if (mergeFormMeta instanceof DesignFormMetaL) {
				designFormMetaL = (DesignFormMetaL) mergeFormMeta;
			}
		}
		XcEntityMetadata entityMetadata = this.entity;
		if (StringUtils.isBlank(entityNode) && !this.isLayout) {
			Object mergeEntityMeta = entityMetadata
					.merge(entityMetadata.getLastSerializer().getEntityMetadata(), null,mergeContext);// 序列化实体信息
			if (mergeEntityMeta instanceof DesignEntityMeta) {
				designEntityMeta = (DesignEntityMeta) mergeEntityMeta;
			} else if (mergeEntityMeta instanceof DesignEntityMetaL) {
				designEntityMetaL = (DesignEntityMetaL) mergeEntityMeta;
			}
		} else if (!this.isLayout) {
			// This is the form metadata produced by the form merge above, which is why the form
			// must be merged before the entity.
			mergeContext.setFormMetadata(formMetadata.getFormMetadata());
			Object mergeEntityMeta = entityMetadata
					.merge(entityMetadata.getLastSerializer().getEntityMetadata(), entityNode,mergeContext);
			if (mergeEntityMeta instanceof DesignEntityMeta) {
				designEntityMeta = (DesignEntityMeta) mergeEntityMeta;
			} else if (mergeEntityMeta instanceof DesignEntityMetaL) {
				designEntityMetaL = (DesignEntityMetaL) mergeEntityMeta;
			}
		}
		// The template flag is synced only on the single-language result; designFormMetaL is
		// passed on without it.
		if (designFormMeta != null) {
			setTemplate(designFormMeta, entityMetadata);
		}
		IXmlCompare deployForm = XmlCompareFactory.get("DeployForm");
		// A null formIds (no form selection, or a root without data) tells the deploy merge the
		// form is unchanged.
		if (formIds == null) {
			((XcDeployForm) deployForm).setFormIsChange(false);
		}
		if (mergeContext.isMultiLang()) {
			// A new context is created, so the caller's locale and form metadata do not reach
			// XcDeployForm.
			MergeContext context = new MergeContext();
			context.setMultiLangVersion(this.form.getBaseSerializer().getDeployMetadata().getVersion());// 国际化使用基础版本的版本号
			((XcDeployForm) deployForm).setMergeContext(context);
			return deployForm.merge(designFormMetaL, designEntityMetaL);
		}
		return deployForm.merge(designFormMeta, designEntityMeta);
	}

	public void setDesignMetaL(DesignMetaL designMetaL, DesignMetaL baseDesignMeta) {
		// There is no null check here; the XcFormMetadata override returns early before calling
		// this when either argument is null.
		designMetaL.setPkId(baseDesignMeta.getPkId());
	}

	public void setDesignMeta(DesignMeta designMeta, DesignMeta baseDesignMeta) {
		// 比对时沿用基础版本的版本号
		designMeta.setVersion(baseDesignMeta.getVersion());
	}

	// 将实体根节点的模板标记同步到表单
	private void setTemplate(DesignFormMeta formMeta, XcEntityMetadata xcEntityMetadata) {
		// In layout mode, or when the entity or its root entity is missing, the form keeps its
		// current template flag.
		if (!this.isLayout && xcEntityMetadata != null) {
			EntityMetadata entityMetadata = xcEntityMetadata.getEntityMetadata();
			if (entityMetadata != null && entityMetadata.getRootEntity() != null) {
				formMeta.setTemplate(entityMetadata.getRootEntity().isTemplate());
			}
		}
	}
}
