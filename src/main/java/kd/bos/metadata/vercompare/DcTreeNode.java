/*
 * Builds and queries a tree of nodes that describes how two versions of metadata differ. Each node
 * has a kind (simple, complex or collection), an action string, optional base and current
 * PropValue pairs, and child nodes. Callers build the tree top-down through the add*Node factories
 * and then fill in values, actions and attributes with the setters. isDiff walks the whole subtree
 * to decide whether anything changed. isPropsDiff asks a narrower question, looking only at a
 * node's own field-level values.
 */
package kd.bos.metadata.vercompare;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.DcAction;
import kd.bos.dataentity.utils.StringUtils;

/**
 * 版本比较的树节点。<br>
 * 包含节点类型、名称、提示信息、节点动作、预留属性{@link #attributes}、扩展属性{@link #custProps}、
 * 基准值{@link #baseValue}和当前值{@link #currValue}（包含属性值和动作），以及子节点列表等。
 *
 */
public final class DcTreeNode implements Serializable {

    private static final long serialVersionUID = 276274238678610087L;
    /**
     * These kind strings are what the add*Node factories store in type and what the isSimpleNode,
     * isComplexNode and isCollectionNode checks compare against.
     */
    private static final String TYPE_SIMPLE = "simple";
    private static final String TYPE_COMPLEX = "complex";
    private static final String TYPE_COLLECTION = "collection";
    /**
     * 节点类型：simple、complex、collection
     */
    private String type;
    /**
     * 节点名称
     */
    private String name;
    /**
     * 节点提示信息
     */
    private String caption;
    /**
     * 该节点对应的操作：add--新增（为空时也视为新增）；edit--修改；remove--删除；setnull--置空；clear--清空
     */
    private String action;
    /**
     * 子节点列表
     */
    private List<DcTreeNode> childNodes;
    /**
     * 集合类型子节点的唯一标识
     */
    private String itemId;
    /**
     * 集合类型子节点的名称
     */
    private String itemName;
    /**
     * 节点的预留属性
     */
    private Map<String, String> attributes;
    /**
     * 节点的扩展属性
     */
    private Map<String, Object> custProps;
    /**
     * 基准版本节点的属性值
     */
    private PropValue baseValue;
    /**
     * 目标版本节点的属性值
     */
    private PropValue currValue;

    /**
     * Every field starts null, so until type and action are set the node counts as a complex node
     * with an add action.
     */
    public DcTreeNode() {
    }

    /**
     * Action, children, attributes and values stay null here; the action is read as add until it
     * is set.
     */
    public DcTreeNode(String type, String name, String caption) {
        this.type = type;
        this.name = name;
        this.caption = caption;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @JsonIgnore(value = true)
    public boolean isSimpleNode() {
        return StringUtils.equals(type, TYPE_SIMPLE);
    }

    @JsonIgnore(value = true)
    public boolean isComplexNode() {
        // A blank type also counts as complex, so a node with no type set takes the complex branch
        // in isDiff, isPropsDiff and toString.
        return StringUtils.isBlank(type) || StringUtils.equals(type, TYPE_COMPLEX);
    }

    @JsonIgnore(value = true)
    public boolean isCollectionNode() {
        return StringUtils.equals(type, TYPE_COLLECTION);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @JsonIgnore(value = true)
    public boolean isAddAction() {
        // A null or blank action counts as add, so a complex node with no action set always
        // reports a difference.
        return StringUtils.isBlank(this.getAction()) || StringUtils.equalsIgnoreCase(this.getAction(), "add");
    }

    @JsonIgnore(value = true)
    public boolean isEditAction() {
        return StringUtils.equalsIgnoreCase(this.getAction(), "edit");
    }

    @JsonIgnore(value = true)
    public boolean isRemoveAction() {
        return StringUtils.equalsIgnoreCase(this.getAction(), "remove");
    }

    @JsonIgnore(value = true)
    public boolean isSetNullAction() {
        return StringUtils.equalsIgnoreCase(this.getAction(), "setnull");
    }

    @JsonIgnore(value = true)
    public boolean isClearAction() {
        // The clear action name comes from DcAction rather than from a literal like the other
        // actions.
        return StringUtils.equalsIgnoreCase(this.getAction(), DcAction.ListAction_Clear.getActionName());
    }

    /**
     * Simple nodes compare getBaseString with getCurrString, so an action on a PropValue counts as
     * a change. Complex nodes report a change for add, setnull or remove, and otherwise look only
     * at their direct simple children. Collection nodes never report a property difference here.
     */
    public boolean isPropsDiff() {
        if (this.isSimpleNode()) {
            if (this.baseValue == null && this.currValue == null) {
                return false;
            } else if ((this.baseValue != null && this.currValue == null) ||
                    (this.baseValue == null && this.currValue != null)) {
                return true;
            } else {
                // These strings are PropValue.toString results: a base of value "x" with no action
                // against a current value "x" with action "reset" compares "x" with "reset", so
                // the node differs.
                String baseValue = this.getBaseString();
                String currValue = this.getCurrString();
                return !StringUtils.equals(baseValue, currValue);
            }
        } else if (this.isComplexNode()) {
            if (this.isAddAction() || this.isSetNullAction() || this.isRemoveAction()) {
                return true;
            }
            if (this.isChildNodesEmpty()) {
                return false;
            }
            for (DcTreeNode childNode : this.getChildNodes()) {
                // Complex and collection children are skipped, so a change deeper in the tree does
                // not make this node's properties differ.
                if (childNode.isSimpleNode() && childNode.isDiff()) {
                    // 针对复合节点，只考虑字段属性是否有变化
                    return true;
                }
            }
            return false;
        } else if (this.isCollectionNode()) {
            return false;
        }
        return false;
    }

    /**
     * Recursive check over the whole subtree: a simple node differs when exactly one value is
     * present or the two raw values differ. A complex or collection node differs through its own
     * action or through any descendant.
     */
    @JsonIgnore(value = true)
    public boolean isDiff() {
        if (this.isSimpleNode()) {
            if (this.baseValue == null && this.currValue == null) {
                return false;
            } else if ((this.baseValue != null && this.currValue == null) ||
                    (this.baseValue == null && this.currValue != null)) {
                return true;
            } else {
                // Only the raw values are compared and PropValue actions are ignored, so "x" with
                // action "reset" against plain "x" counts as equal here, unlike in isPropsDiff.
                String baseValue = this.getBaseValue().getValue();
                String currValue = this.getCurrValue().getValue();
                return !StringUtils.equals(baseValue, currValue);
            }
        }
        if (this.isComplexNode()) {
            // Without this early return a complex node that is added or removed, but has no
            // differing children, would report no change.
            if (this.isAddAction() || this.isSetNullAction() || this.isRemoveAction()) {
                return true;
            }
            if (this.isChildNodesEmpty()) {
                return false;
            }
            for (DcTreeNode childNode : this.getChildNodes()) {
                if (childNode.isDiff()) {
                    return true;
                }
            }
            return false;
        }
        if (this.isCollectionNode()) {
            // A clear action marks the collection as changed whatever its children hold; no other
            // action is checked for collections.
            if (this.isClearAction()) {
                return true;
            }
            if (this.isChildNodesEmpty()) {
                return false;
            }
            // A collection differs as soon as any item subtree differs, checked in list order.
            for (DcTreeNode childNode : this.getChildNodes()) {
                if (childNode.isDiff()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public List<DcTreeNode> getChildNodes() {
        return childNodes;
    }

    public void setChildNodes(List<DcTreeNode> childNodes) {
        this.childNodes = childNodes;
    }

    @JsonIgnore(value = true)
    public boolean isChildNodesEmpty() {
        // A null list and an empty list both count as having no children.
        return this.childNodes == null || this.childNodes.isEmpty();
    }

    /**
     * Creates the child list on first use, with room for 8, and appends the new simple node. The
     * new node is returned so the caller can set its values directly.
     */
    public DcTreeNode addSimplePropNode(String name, LocaleString displayName) {
        if (this.childNodes == null) {
            this.childNodes = new ArrayList<>(8);
        }
        String caption = displayName == null ? null : displayName.toString();
        DcTreeNode node = new DcTreeNode(TYPE_SIMPLE, name, caption);
        this.childNodes.add(node);
        return node;
    }

    public DcTreeNode addComplexNode(String name, LocaleString displayName) {
        if (this.childNodes == null) {
            this.childNodes = new ArrayList<>(8);
        }
        // A null display name gives a null caption, which toString prints as "null".
        String caption = displayName == null ? null : displayName.toString();
        DcTreeNode node = new DcTreeNode(TYPE_COMPLEX, name, caption);
        this.childNodes.add(node);
        return node;
    }

    public DcTreeNode addCollectionNode(String name, LocaleString displayName) {
        if (this.childNodes == null) {
            this.childNodes = new ArrayList<>(8);
        }
        String caption = displayName == null ? null : displayName.toString();
        // Collection items are added to the returned node as its own children, normally complex
        // nodes carrying itemId and itemName.
        DcTreeNode node = new DcTreeNode(TYPE_COLLECTION, name, caption);
        this.childNodes.add(node);
        return node;
    }

    /**
     * Returns false when no child has been added yet. Otherwise List.remove drops the first
     * element equal to the argument; DcTreeNode does not override equals, so this matches by
     * identity.
     */
    public boolean remove(DcTreeNode childNode) {
        if (this.childNodes == null) {
            return false;
        }
        return this.childNodes.remove(childNode);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    /**
     * Creates the map on first use and replaces any earlier value stored under the same name.
     */
    public void putAttribute(String name, String value) {
        if (this.attributes == null) {
            this.attributes = new HashMap<>(2);
        }
        this.attributes.put(name, value);
    }

    /**
     * A null or empty map is ignored. On first use the entries are copied into a new HashMap, so
     * later puts never write into the caller's map.
     */
    public void putAttributes(Map<String, String> attributes) {
        if (attributes == null || attributes.isEmpty()) {
            return;
        }
        if (this.attributes == null) {
            this.attributes = new HashMap<>(attributes);
        } else {
            this.attributes.putAll(attributes);
        }
    }

    public Map<String, Object> getCustProps() {
        return custProps;
    }

    public void setCustProps(Map<String, Object> custProps) {
        this.custProps = custProps;
    }

    /**
     * Returns "" when there is no base value; otherwise PropValue.toString gives the value, or the
     * action when one is set.
     */
    @JsonIgnore(value = true)
    public String getBaseString() {
        if (this.baseValue == null) {
            return "";
        }
        return this.baseValue.toString();
    }

    public PropValue getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(PropValue baseValue) {
        this.baseValue = baseValue;
    }

    @JsonIgnore(value = true)
    public String getCurrString() {
        if (this.currValue == null) {
            return "";
        }
        return this.currValue.toString();
    }

    public PropValue getCurrValue() {
        return currValue;
    }

    public void setCurrValue(PropValue currValue) {
        this.currValue = currValue;
    }

    @Override
    public String toString() {
        // A complex node with an item name, such as a collection item, shows name and itemName;
        // every other node shows name and caption.
        if (this.isComplexNode() && StringUtils.isNotBlank(itemName)) {
            return String.format("%s, %s", this.name, this.itemName);
        } else {
            return String.format("%s, %s", this.name, this.caption);
        }
    }

    /**
     * Holds one side of a simple property: the value string and an optional action. A blank action
     * means the value is simply set.
     */
    public static class PropValue implements Serializable {
        private static final long serialVersionUID = 1L;
        private String value;
        private String action;

        public PropValue() {
        }

        public PropValue(String value) {
            this.value = value;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @JsonIgnore(value = true)
        public boolean isSetValueAction() {
            // Any non-blank action other than setnull or reset makes all three checks false.
            return StringUtils.isBlank(this.action);
        }

        @JsonIgnore(value = true)
        public boolean isSetNullAction() {
            return StringUtils.equalsIgnoreCase(this.action, "setnull");
        }

        @JsonIgnore(value = true)
        public boolean isResetAction() {
            return StringUtils.equalsIgnoreCase(this.action, "reset");
        }

        @Override
        public String toString() {
            // With a blank action the value is returned; with action "setnull" the result is
            // "setnull" and the value is not used.
            if (this.isSetValueAction()) {
                return this.value;
            }
            return this.action;
        }
    }
}
