/*
 * Builds a display tree of a form's controls, grouped by kind. The static block fills the card
 * entry map, the excluded-class set and the ordered group list, and the constructor indexes the
 * metadata and takes its root control. build walks the form's controls, drops those canAdd
 * rejects, and files each under the first matching group. It then emits the root, one node for
 * each group that has controls, and the control nodes beneath; tab and toolbar nodes also get
 * their pages or bar items as children. Node ids are keys or ids depending on the option's outKey
 * flag.
 */
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.cardentry.CardEntryAp;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.cardentry.CardEntryFlexPanelAp;
import kd.bos.metadata.form.cardentry.CardEntryRowAp;
import kd.bos.metadata.form.cardentry.CardEntryViewAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.ToolbarAp;

class ControlsTreeBuilderImpl implements IFormTreeBuilder{
		
	private FormMetadata formMetadata;
	private FormAp formAp;
	protected ControlsTreeBuildOption option;
		
	/**
	 * Filled before initControlTypes runs so the card group built there receives the card entry
	 * classes; moving it after that call would leave the card group with no classes.
	 */
	private static Map<String, Class<?>> ControlAps_CardEntry= new HashMap<>();
	/**
	 * Controls whose class BuildHelper matches against this set never become top-level nodes; tab
	 * pages and bar items still appear as children of their tab or toolbar node.
	 */
	private static Set<Class<?>> ControlAps_invalid;
	/**
	 * Scanned in order by getControlGroup and by build, so this order decides both which group a
	 * control joins and the order in which group nodes appear; the ControlAp catch-all is last.
	 */
	private static List<ControlGroup> ControlAps_Types;
	/**
	 * Fallback when no group in the list matches; it shares the id of the last list entry, so its
	 * controls are still emitted under that group's node in build, which only walks the list.
	 */
	private static ControlGroup ControlType_Other ;

	private static void initControlTypes(){
		ControlAps_Types= new ArrayList<ControlGroup>();
		ControlAps_Types.add(new ControlGroup("button_001",ResManager.loadKDString("按钮类", "ControlsTreeBuilderImpl_0", "bos-metadata"), ButtonAp.class));
		ControlAps_Types.add(new ControlGroup("toolbar_001",ResManager.loadKDString("工具栏类", "ControlsTreeBuilderImpl_1", "bos-metadata"), ToolbarAp.class));
		ControlAps_Types.add(new ControlGroup("ta_b_001",ResManager.loadKDString("页签类", "ControlsTreeBuilderImpl_2", "bos-metadata") , TabAp.class));		
		ControlAps_Types.add(new ControlGroup("fl_ex_001",ResManager.loadKDString("面板类", "ControlsTreeBuilderImpl_3", "bos-metadata"), FlexPanelAp.class));
		ControlAps_Types.add(new ControlGroup("ent_ry_001",ResManager.loadKDString("单据体类", "ControlsTreeBuilderImpl_4", "bos-metadata"), EntryAp.class));
		ControlAps_Types.add(new ControlGroup("ca_rd_001",ResManager.loadKDString("卡片类", "ControlsTreeBuilderImpl_5", "bos-metadata"), ControlAps_CardEntry.values()));
		ControlAps_Types.add(new ControlGroup("oth_er_001",ResManager.loadKDString("其他类", "ControlsTreeBuilderImpl_6", "bos-metadata"), ControlAp.class));
		
		ControlType_Other = new  ControlGroup("oth_er_001",ResManager.loadKDString("其他类", "ControlsTreeBuilderImpl_6", "bos-metadata"), ControlAp.class);
	}
	
	static {
		
		ControlAps_CardEntry.put("CardEntryAp", CardEntryAp.class);
		ControlAps_CardEntry.put("CardEntryFieldAp", CardEntryFieldAp.class);
		ControlAps_CardEntry.put("CardEntryFlexPanelAp", CardEntryFlexPanelAp.class);
		ControlAps_CardEntry.put("CardEntryRowAp", CardEntryRowAp.class);
		ControlAps_CardEntry.put("CardEntryViewAp", CardEntryViewAp.class);
		
		ControlAps_invalid = new HashSet<>();	
		ControlAps_invalid.add(FormAp.class);
		ControlAps_invalid.add(FieldAp.class);
		ControlAps_invalid.add(TabPageAp.class);
		ControlAps_invalid.add(BarItemAp.class);		
		initControlTypes();
	}	
	
	public ControlsTreeBuilderImpl(FormMetadata formMetadata, ControlsTreeBuildOption option) {
		this.formMetadata = formMetadata;
		this.formMetadata.createIndex();
		this.formAp = this.formMetadata.getRootAp();
		this.option = option;
		// A null option is replaced by defaults, so canAdd and the node builders can call option
		// methods without null checks.
		if (this.option==null) {
			this.option = new ControlsTreeBuildOption();
		}
	}
	
	@Override
	public TreeNode build() {
		TreeNode root= buildRootNode();
		Map<String, List<TreeNode>> groupNodes = new HashMap<>();
		for (ControlAp<?> controlAp : formMetadata.getItems()) {			
			if(!canAdd(controlAp))continue;
			ControlGroup controlGroup = getControlGroup(controlAp);
			
			TreeNode node = new TreeNode();
			// The parent id is the group id, which matches the group node id set below.
			node.setParentid(controlGroup.getId());
			node.setId(option.isOutKey()?controlAp.getKey():controlAp.getId());
			// Text is the key alone when the name is null, otherwise the name plus the key in
			// parentheses; for example, name Save and key btnsave give Save(btnsave).
			node.setText(controlAp.getName()==null?controlAp.getKey():controlAp.getName().toString()+"("+controlAp.getKey()+")");
			// Data always carries the control id, even when outKey makes the node id the key.
			node.setData(controlAp.getId());
			// Lists are created on first use, so groupNodes holds only groups with at least one
			// control, and build emits no node for an empty group.
			if(!groupNodes .containsKey(controlGroup.getId())) {
				List<TreeNode> nodes = new ArrayList<>();
				groupNodes .put(controlGroup.getId(), nodes);
			}			
			groupNodes.get(controlGroup.getId()).add(node);
			
			if(controlAp instanceof TabAp) {
				addTabPageNodes(node, (TabAp)controlAp);
			}else if (controlAp instanceof ToolbarAp) {
				addBarItemNodes(node,(ToolbarAp)controlAp);
			}			
		}
		
		for (ControlGroup controlGroup : ControlAps_Types) {
			if(groupNodes.containsKey(controlGroup.getId())) {
				TreeNode groupNode = new TreeNode();
				// The group's parent is the form key, the same value buildRootNode uses as the
				// root id.
				groupNode.setParentid(formAp.getKey());
				groupNode.setId(controlGroup.getId());
				groupNode.setText(controlGroup.getText());
				groupNode.setData(controlGroup.getId());
				List<TreeNode> listNode = groupNodes.get(controlGroup.getId());
				for (TreeNode treeNode : listNode) {
					groupNode.addChild(treeNode);
				}	
				root.addChild(groupNode);
			}
		}
 
		return root;
	}
	
	/**
	 * Rejects a control matched by the built-in or the option's excluded classes; when the
	 * option's matched set is non-empty, the control must also match it, while an empty set allows
	 * every class that is not excluded.
	 */
	protected boolean canAdd(ControlAp<?> controlAp) {
		
		if((BuildHelper.isAssignableFrom(ControlAps_invalid, controlAp.getClass())) ||
				BuildHelper.isAssignableFrom(option.getInvalidClassTypes(), controlAp.getClass()))
		{
			return false;
		}
		
		if(!option.getMatchedClassTypes().isEmpty()) {
			if (!BuildHelper.isAssignableFrom(option.getMatchedClassTypes(), controlAp.getClass())) {
				return false;
			}
		}
		return true;
		
	}
	
	private TreeNode buildRootNode() {
		TreeNode root = new TreeNode();
		root.setParentid("");
		root.setId(formAp.getKey());
		root.setText(formAp.getName()==null?formAp.getKey():formAp.getName().toString());
		root.setData(formAp.getId());
		root.setIsOpened(true);
		return root;
	}

	private void addTabPageNodes(TreeNode tabNode, TabAp tabAp) {
		// Each child of the tab becomes a node without going through canAdd, so option filters do
		// not apply here.
		for (ControlAp<?> control : tabAp.getItems()) {  
			TreeNode tabPageNode = new TreeNode();
			// The parent is the tab's key even when node ids are control ids, unlike the tab node id.
			tabPageNode.setParentid(tabAp.getKey());  
			tabPageNode.setId(option.isOutKey()?control.getKey():control.getId());
			tabPageNode.setText(control.getName()==null?control.getKey():control.getName()+"("+control.getKey()+")");
			tabPageNode.setData(control.getId());
			tabNode.addChild(tabPageNode);
        }
	}
	
	private void addBarItemNodes(TreeNode toolBarNode, ToolbarAp toolbarAp) {
		for (ControlAp<?> control : toolbarAp.getItems()) {
			// Only bar items become nodes; other toolbar children are skipped.
			if(!(control instanceof BarItemAp))continue;
			TreeNode barItemNode= new TreeNode();
			barItemNode.setParentid(toolbarAp.getKey()); 
			barItemNode.setId(option.isOutKey()?control.getKey():control.getId());
			barItemNode.setText(control.getName()==null?control.getKey():control.getName()+"("+control.getKey()+")");
			barItemNode.setData(control.getId());
			toolBarNode.addChild(barItemNode);
        }
	}
	
	/**
	 * Returns the first group in list order whose classes BuildHelper.isAssignableFrom accepts for
	 * the control's class.
	 */
	private ControlGroup getControlGroup(ControlAp<?> controlAp) {
		for (ControlGroup type : ControlAps_Types) {
			if(BuildHelper.isAssignableFrom(type.getControls(),controlAp.getClass())) {
				return type;
			}
		}
		return ControlType_Other;		
	}
 
}
