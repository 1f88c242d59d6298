/*
 * Turns a DcTreeNode comparison tree into a TreeNode tree for display, finds a node by its path,
 * and trims a tree down to chosen paths. Building starts at a root TreeNode. buildChildNode then
 * sorts each child: simple properties become maps in the parent's data, complex properties become
 * one child TreeNode, and collections get one TreeNode per item. All three recurse, and
 * setNodeActionFlag colours each node by its action. A TreeNode's id is a path: names or item ids
 * joined by the option's separator. findDcTreeNode and selectNodes walk the same naming scheme.
 * buildMetadataTree and selectNodes both change the DcTreeNode they are given.
 */
package kd.bos.metadata.vercompare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;

/**
 * <p>DcTreeNode对象与TreeNode对象转换工具类，以及找到指定DcTreeNode</p>
 * @see kd.bos.entity.tree.TreeNode
 * @see kd.bos.metadata.vercompare.DcTreeNode
 */
public final class DcTreeNodeUtil {

    /**
     * Name of the extra property entry used for a node's custom properties, both in built data and
     * in selectable paths.
     */
    private static final String CUST_PROPS = "CustProps";

    private static final String BOS_METADATA = "bos-metadata";

    private DcTreeNodeUtil() {
    }

    /**
     * <p>将DcTreeNode转为TreeNode对象，默认只显示有改变的属性</p>
     * @param dcTreeNode    dcTreeNode对象
     * @return TreeNode对象
     */
    public static TreeNode buildTreeNode(DcTreeNode dcTreeNode) {
        // The default option sets onlyDiff, so children whose isDiff is false are skipped.
        return buildTreeNode(dcTreeNode, BuildTreeOption.getDefOption());
    }

    /**
     * <p>将DcTreeNode转为TreeNode对象，根据构造条件参数生成对应风格的TreeNode</p>
     * @param dcTreeNode    dcTreeNode对象
     * @param option    BuilderTreeOption对象
     * @return TreeNode对象
     */
    public static TreeNode buildTreeNode(DcTreeNode dcTreeNode, BuildTreeOption option) {
        // Only a complex node can be a root; simple and collection nodes, like null, give null.
        if (dcTreeNode == null || !dcTreeNode.isComplexNode()) {
            return null;
        }
        // The root's id is the node name alone, so every path below starts with that name.
        TreeNode rootNode = new TreeNode("", dcTreeNode.getName(), dcTreeNode.getCaption());
        buildChildNode(dcTreeNode, rootNode, option);
        // Flagging runs after the children are built and only touches this node's colour and
        // checkable state.
        setNodeActionFlag(dcTreeNode, rootNode, option);
        return rootNode;
    }

    /**
     * <p>将DcTreeNode转为TreeNode，并处理集合树的ItemId、ParentId属性生成树</p>
     * @param dcTreeNode    dcTreeNode对象
     * @param option    BuildTreeOption对象
     * @return TreeNode对象
     */
    public static TreeNode buildMetadataTree(DcTreeNode dcTreeNode, BuildTreeOption option) {
        // Null is returned for a missing, non-complex or childless node, and also when there is no
        // Items child, no item in it, or no form item.
        if (dcTreeNode == null || !dcTreeNode.isComplexNode() || dcTreeNode.isChildNodesEmpty()) {
            return null;
        }
        DcTreeNode dcTreeItemsNode = findPropNode(dcTreeNode, "Items");
        if (dcTreeItemsNode == null || dcTreeItemsNode.isChildNodesEmpty()) {
            return null;
        }
        // The Items node is taken out of the caller's tree, so the root's own properties are built
        // without it and the items are laid out by ParentId instead. The caller's tree stays
        // changed even when null is returned below.
        dcTreeNode.remove(dcTreeItemsNode);

        //1.生成根节点
        TreeNode rootNode = new TreeNode("", dcTreeNode.getName(), dcTreeNode.getCaption());
        buildChildNode(dcTreeNode, rootNode, option);
        setNodeActionFlag(dcTreeNode, rootNode, option);

        //2.生成Item结点
        Map<String, TreeNode> itemTreeNodes = new HashMap<>(dcTreeItemsNode.getChildNodes().size());
        // Set to the first item whose Id matches the root's Id, compared ignoring case; that item
        // becomes the top of the item tree.
        TreeNode formRootNode = null;

        String formId = findPropValue(dcTreeNode, "Id");
        //构造item结点path前缀
        String itemsPath = dcTreeNode.getName() + option.getPathSeparator() + dcTreeItemsNode.getName();
        for (DcTreeNode dcTreeItemNode : dcTreeItemsNode.getChildNodes()) {
            // For example, root "Form" with item id "abc" and separator "$$" gives
            // "Form$$Items$$abc".
            String itemPath = itemsPath + option.getPathSeparator() + dcTreeItemNode.getItemId();
            String itemName = buildCollItemName(dcTreeItemNode, option);
            TreeNode treeItemNode = new TreeNode("", itemPath, itemName);

            setNodeActionFlag(dcTreeItemNode, treeItemNode, option);
            // Keyed by item id so the ParentId pass below can find any item's TreeNode.
            itemTreeNodes.put(dcTreeItemNode.getItemId(), treeItemNode);
            //创建item属性子节点
            buildChildNode(dcTreeItemNode, treeItemNode, option);
            //最外层的父item
            if (formRootNode == null && formId != null && StringUtils.equalsIgnoreCase(formId, findPropValue(dcTreeItemNode, "Id"))) {
                formRootNode = treeItemNode;
            }
        }

        // Without a matching form item there is nothing to hang the other items on, so the whole
        // build gives up.
        if (formRootNode == null) {
            return null;
        }
        // Children name the form item by its Id, which need not be its item id: a FormAp's key is
        // its PkId.
        itemTreeNodes.put(formId, formRootNode);

        //3.处理ParentId，构造树
        for (DcTreeNode dcTreeItemNode : dcTreeItemsNode.getChildNodes()) {
            // Every item was put into the map in the first pass, so this lookup finds its own
            // node.
            TreeNode itemNode = itemTreeNodes.get(dcTreeItemNode.getItemId());
            String parentId = findParentId(dcTreeItemNode);
            // An item with no ParentId goes under the form item, unless it is the form item
            // itself; that check stops it from being added to itself.
            if (StringUtils.isBlank(parentId)) {
                if (!StringUtils.equalsIgnoreCase(itemNode.getId(), formRootNode.getId())) {
                    formRootNode.addChild(itemNode);
                }
            } else {
                TreeNode parentNode = itemTreeNodes.get(parentId);
                // An item whose ParentId matches no known key is dropped from the result.
                if (parentNode != null) {
                    parentNode.addChild(itemNode);
                }
            }
        }

        // The result is the root, then the form item, then the nested items.
        rootNode.addChild(formRootNode);

        return rootNode;
    }

    /**
     * Gives the current string of the item's ParentId property, or null when the item has no such
     * property.
     */
    private static String findParentId(DcTreeNode dcTreeItemNode) {
        DcTreeNode propNode = findPropNode(dcTreeItemNode, "ParentId");
        if (propNode == null) {
            return null;
        }
        return propNode.getCurrString();
    }

    private static String findPropValue(DcTreeNode dcTreeItemNode, String propName) {
        DcTreeNode propNode = findPropNode(dcTreeItemNode, propName);
        if (propNode == null) {
            return null;
        }
        return propNode.getCurrString();
    }

    /**
     * Finds a direct child by name, ignoring case, and gives the first match. Null means no
     * children or no match.
     */
    private static DcTreeNode findPropNode(DcTreeNode dcTreeItemNode, String propName) {
        if (dcTreeItemNode.isChildNodesEmpty()) {
            return null;
        }
        for (DcTreeNode propNode : dcTreeItemNode.getChildNodes()) {
            if (StringUtils.equalsIgnoreCase(propName, propNode.getName())) {
                return propNode;
            }
        }
        return null;
    }

    /**
     * Fills treeNode with this node's properties. Simple ones go into one list set as the node's
     * data; complex and collection ones become child TreeNodes.
     */
    private static void buildChildNode(DcTreeNode dcTreeNode, TreeNode treeNode, BuildTreeOption option) {
        // A node with neither children nor custom properties leaves treeNode as it is.
        if (dcTreeNode.isChildNodesEmpty() && dcTreeNode.getCustProps() == null) {
            return;
        }
        List<Map<String, String>> propValues = new ArrayList<>(dcTreeNode.getChildNodes().size());
        for (DcTreeNode dcTreePropNode : dcTreeNode.getChildNodes()) {
            // With onlyDiff on, unchanged children are skipped before their kind is even checked.
            if (option.isOnlyDiff() && !dcTreePropNode.isDiff()) {
                continue;
            }
            if (dcTreePropNode.isSimpleNode()) {
                buildSimplePropNode(dcTreePropNode, treeNode, propValues, option);
            } else if (dcTreePropNode.isComplexNode()) {
                buildComplexPropNode(dcTreePropNode, treeNode, option);
            } else {
                // Any child that is neither simple nor complex is handled as a collection.
                buildCollPropNode(dcTreePropNode, treeNode, option);
            }
        }
        if (dcTreeNode.getCustProps() != null) {
            // Custom properties are added as one extra row with an empty base value and their JSON
            // as the current value, so they show as a single entry.
            Map<String, String> custValue = packSimplePropValue(
                    treeNode.getId() + option.getPathSeparator() + CUST_PROPS,
                    CUST_PROPS,
                    ResManager.loadKDString("自定义属性", "DcTreeNodeUtil_01", BOS_METADATA),
                    "",
                    SerializationUtils.toJsonString(dcTreeNode.getCustProps()));
            propValues.add(custValue);
        }
        // Data is set only when there is at least one row, so a node with nothing to show keeps
        // whatever data it had.
        if (!propValues.isEmpty()) {
            treeNode.setData(propValues);
        }
    }

    private static void buildSimplePropNode(DcTreeNode dcTreePropNode,
                                            TreeNode treeNode,
                                            List<Map<String, String>> propValues,
                                            BuildTreeOption option) {
        // Only changed simple properties are added, whatever onlyDiff is; unchanged simple values
        // never reach the data list.
        if (dcTreePropNode.isDiff()) {
            // A missing side is shown as an empty string instead of null.
            String baseValue = dcTreePropNode.getBaseValue() == null ? "" : dcTreePropNode.getBaseValue().getValue();
            String currValue = dcTreePropNode.getCurrValue() == null ? "" : dcTreePropNode.getCurrValue().getValue();
            Map<String, String> propValue = packSimplePropValue(
                    treeNode.getId() + option.getPathSeparator() + dcTreePropNode.getName(),
                    dcTreePropNode.getName(), dcTreePropNode.getCaption(), baseValue, currValue);
            propValues.add(propValue);
        }
    }

    /**
     * Builds one data row; the keys id, name, caption, baseValue and currValue are what the tree's
     * data list carries.
     */
    private static Map<String, String> packSimplePropValue(String id, String name, String caption, String baseValue, String currValue) {
        Map<String, String> propValue = new HashMap<>(4);
        propValue.put("id", id);
        propValue.put("name", name);
        propValue.put("caption", caption);
        propValue.put("baseValue", baseValue);
        propValue.put("currValue", currValue);
        return propValue;
    }

    /**
     * A complex property gets its own TreeNode under treeNode, with an id of the parent id plus
     * the property name.
     */
    private static void buildComplexPropNode(DcTreeNode dcTreePropNode, TreeNode treeNode, BuildTreeOption option) {
        String path = treeNode.getId() + option.getPathSeparator() + dcTreePropNode.getName();
        TreeNode treePropNode = new TreeNode(treeNode.getId(), path, dcTreePropNode.getCaption());
        setNodeActionFlag(dcTreePropNode, treePropNode, option);
        treeNode.addChild(treePropNode);
        // When the complex property has a child, only the first child is used. Its name is added
        // to the id (for example "…$$Style" becomes "…$$Style$$X"), its flag replaces the
        // property's flag, and its properties fill the node.
        if (!dcTreePropNode.isChildNodesEmpty()) {
            //path需要加上子节点的名称
            treePropNode.setId(treePropNode.getId() + option.getPathSeparator() + dcTreePropNode.getChildNodes().get(0).getName());
            setNodeActionFlag(dcTreePropNode.getChildNodes().get(0), treePropNode, option);
            buildChildNode(dcTreePropNode.getChildNodes().get(0), treePropNode, option);
        }
    }

    /**
     * A collection property gets one TreeNode, and under it one TreeNode per item, keyed by item
     * id.
     */
    private static void buildCollPropNode(DcTreeNode dcTreePropNode, TreeNode treeNode, BuildTreeOption option) {
        String path = treeNode.getId() + option.getPathSeparator() + dcTreePropNode.getName();
        TreeNode treePropNode = new TreeNode(treeNode.getId(), path, dcTreePropNode.getCaption());
        setNodeActionFlag(dcTreePropNode, treePropNode, option);
        treeNode.addChild(treePropNode);
        if (!dcTreePropNode.isChildNodesEmpty()) {
            TreeNode treeItemNode;
            String itemPath;
            String itemName;
            for (DcTreeNode dcTreeSubItemNode : dcTreePropNode.getChildNodes()) {
                // Reads the field directly; this is the same value as isOnlyDiff().
                if (option.onlyDiff && !dcTreeSubItemNode.isDiff()) {
                    continue;
                }
                itemPath = treePropNode.getId() + option.getPathSeparator() + dcTreeSubItemNode.getItemId();
                itemName = buildCollItemName(dcTreeSubItemNode, option);
                // When no item name can be made, the collection's property name is used as the
                // text.
                treeItemNode = new TreeNode(treePropNode.getId(), itemPath, !StringUtils.isBlank(itemName) ? itemName : dcTreePropNode.getName());
                setNodeActionFlag(dcTreeSubItemNode, treeItemNode, option);
                treePropNode.addChild(treeItemNode);
                buildChildNode(dcTreeSubItemNode, treeItemNode, option);
            }
        }
    }

    /**
     * Picks a collection item's text from textFormat. For example, with item name "billno" and
     * caption "Text", the default name_type format gives "billno ( Text )".
     */
    private static String buildCollItemName(DcTreeNode itemNode, BuildTreeOption option) {
        String itemName = null;
        // Name-only falls back to the caption when the item name is blank, because the next branch
        // also catches a blank name.
        if (option.isShowNameOnly() && StringUtils.isNotBlank(itemNode.getItemName())) {
            itemName = itemNode.getItemName();
        } else if (option.isShowTypeOnly() || StringUtils.isBlank(itemNode.getItemName())) {
            itemName = itemNode.getCaption();
        } else {
            itemName = String.format("%s ( %s )", itemNode.getItemName(), itemNode.getCaption());
        }
        return itemName;
    }

    /**
     * Order matters: add is tested first, then remove/set-null/clear, then a property change. Each
     * of these uses its colour and makes the node checkable.
     */
    private static void setNodeActionFlag(DcTreeNode dcTreeNode, TreeNode treeNode, BuildTreeOption option) {
        if (dcTreeNode.isAddAction()) {
            treeNode.setColor(option.getAddNodeColor());
            treeNode.setCheckable(true);
            treeNode.setDisabled(false);
        } else if (dcTreeNode.isRemoveAction() || dcTreeNode.isSetNullAction() || dcTreeNode.isClearAction()) {
            treeNode.setColor(option.getRemoveNodeColor());
            treeNode.setCheckable(true);
            treeNode.setDisabled(false);
        } else if (dcTreeNode.isPropsDiff()) {
            treeNode.setColor(option.getEditNodeColor());
            treeNode.setCheckable(true);
            treeNode.setDisabled(false);
        } else {
            // A node with no action and no property change cannot be checked. It stays enabled
            // only if something under it differs.
            treeNode.setCheckable(false);
            treeNode.setDisabled(!dcTreeNode.isDiff());
        }
    }

    /**
     * 根据指定路径在dcTreeNode树中查找指定的子结点，若找不到，返回null
     *
     * @param dcTreeNode dcTreNode结点
     * @param path dcTreeNode的相对于自己的绝对路径，采用分级命名方式，路径之间以$$分割，$$是默认的分割符
     * @return 存在返回dcTreeNode对象，否则返回null
     */
    public static DcTreeNode findDcTreeNode(DcTreeNode dcTreeNode, String path) {

        // Uses the regex-escaped separator because the three-argument overload passes it to
        // String.split; a bare "$$" would be read as two end-of-input anchors and would not split
        // the path.
        return findDcTreeNode(dcTreeNode, path, BuildTreeOption.ID_SEPARATOR);
    }

    /**
     * 根据指定路径及分割符在dcTreeNode树中查找指定的子结点，若找不到，返回null
     *
     * @param dcTreeNode       dcTreNode结点
     * @param path             dcTreeNode的相对于自己的绝对路径，采用分级命名方式，路径之间以separator分割，separator的默认值为$$
     * @param pathSeparator    分割符，默认值为$$
     * @return 存在返回dcTreNode对象，否则返回null
     */
    public static DcTreeNode findDcTreeNode(DcTreeNode dcTreeNode, String path, String pathSeparator) {
        // pathSeparator is a regular expression, since it goes to String.split.
        if (dcTreeNode == null || !dcTreeNode.isComplexNode() || StringUtils.isBlank(path)) {
            return null;
        }
        String[] paths = path.split(pathSeparator);
        String rootPath = paths[0];
        // The first segment must equal the start node's own name, case-sensitively. For example,
        // "Form$$Items$$abc" needs a node named "Form".
        if (!StringUtils.equals(dcTreeNode.getName(), rootPath)) {
            return null;
        }
        DcTreeNode node = dcTreeNode;
        for (int i = 1; i < paths.length; i++) {
            String childNodeName = paths[i];
            boolean find = false;
            if (!node.isChildNodesEmpty()) {
                for (DcTreeNode childNode : node.getChildNodes()) {
                    // Each next segment matches a child's name, or a complex child's item id; the
                    // first match wins and names are compared case-sensitively.
                    if (StringUtils.equals(childNode.getName(), childNodeName) ||
                            (childNode.isComplexNode() && StringUtils.equals(childNode.getItemId(), childNodeName))) {
                        find = true;
                        node = childNode;
                        break;
                    }
                }
            }
            // Any segment with no matching child makes the whole lookup fail.
            if (!find) {
                return null;
            }
        }
        // A one-segment path gives the start node itself.
        return node;
    }

    /**
     * 根据结点路径重dcTreeNode节点中提取指定结点，未提取到，返回null，默认ID分割符为$$
     * @param dcTreeNode   存储完整ID路径结点的树
     * @param selectNodePaths   需要提取的结点路径集合
     * @return 提取结点
     */
    public static DcTreeNode selectNodes(DcTreeNode dcTreeNode, String[] selectNodePaths) {
        // Passes the plain "$$" here, because these paths are joined by string concatenation and
        // not split.
        return selectNodes(dcTreeNode, selectNodePaths, BuildTreeOption.DEFAULT_ID_SEPARATOR);
    }

    /**
     * 根据结点路径重dcTreeNode节点中提取指定结点，未提取到，返回null
     * @param dcTreeNode   存储完整ID路径结点的树
     * @param selectNodePaths   需要提取的结点路径集合
     * @param pathSeparator 分割符，最小建议用$$，$$是缺省值
     * @return 提取的结点
     */
    public static DcTreeNode selectNodes(DcTreeNode dcTreeNode, String[] selectNodePaths, String pathSeparator) {
        // Unlike the builders, bad arguments throw, while an empty selection gives null and leaves
        // the tree as it is.
        if (dcTreeNode == null) {
            throw new IllegalArgumentException("dcTreeNode is null");
        }
        if (StringUtils.isBlank(pathSeparator)) {
            throw new IllegalArgumentException("pathSeparator is null");
        }
        if (selectNodePaths == null || selectNodePaths.length == 0) {
            return null;
        }
        Set<String> paths = new HashSet<>(selectNodePaths.length);
        for (String path : selectNodePaths) {
            paths.add(path);
        }
        // The tree is trimmed in place. When something is selected, the returned node is the same
        // object the caller passed in.
        if (isSelect(dcTreeNode, dcTreeNode.getName(), pathSeparator, paths)) {
            return dcTreeNode;
        }
        return null;
    }

    /**
     * A node stays if its own path is selected (its whole subtree is kept untouched), or if a
     * descendant or its CustProps path is selected. Children that are not kept are removed from
     * the tree.
     */
    private static boolean isSelect(DcTreeNode node, String nodePath, String pathSeparator, Set<String> selectNodePaths) {
        if (selectNodePaths.contains(nodePath)) {
            return true;
        }
        boolean isChildSelected = false;
        if (!node.isChildNodesEmpty()) {
            // Walks backwards so that removing index i does not shift the children still to be
            // visited.
            for (int i = node.getChildNodes().size() - 1; i >= 0; i--) {
                DcTreeNode childNode = node.getChildNodes().get(i);
                String childNodePath = null;
                // A collection's children are addressed by item id; all other children by name.
                // This matches the paths the builders produce.
                if (node.isCollectionNode()) {
                    childNodePath = nodePath + pathSeparator + childNode.getItemId();
                } else {
                    childNodePath = nodePath + pathSeparator + childNode.getName();
                }
                if (isSelect(childNode, childNodePath, pathSeparator, selectNodePaths)) {
                    isChildSelected = true;
                } else {
                    node.getChildNodes().remove(i);
                }
            }
        }
        String custPropPath = nodePath + pathSeparator + CUST_PROPS;
        // Selecting only a node's custom properties keeps the node, even if every child was
        // removed.
        if (selectNodePaths.contains(custPropPath)) {
            isChildSelected = true;
        }
        return isChildSelected;
    }

    /**
     * <p>TreeNode对象构造条件参数，控制构造出的树的风格</p>
     */
    public static class BuildTreeOption {

        /**
         * Plain separator used to join path segments. For splitting, the escaped ID_SEPARATOR is
         * needed.
         */
        public static final String DEFAULT_ID_SEPARATOR = "$$";
        /**
         * 节点ID分割符
         */
        public static final String ID_SEPARATOR = "\\$\\$";
        /**
         * 新增标识前缀
         */
        private static final String FLAG_TEXT_ADD = "[+] ";
        /**
         * 删除标识前缀
         */
        private static final String FLAG_TEXT_REMOVE = "[-] ";
        /**
         * 编辑标识前缀
         */
        private static final String FLAG_TEXT_EDIT = "[!] ";
        /**
         * 未更新标识前缀
         */
        private static final String FLAG_TEXT_EQUALS = "[=] ";
        /**
         * 新增节点颜色
         */
        private static final String NODE_COLOR_ADD = "#1BA854";
        /**
         * 删除节点颜色
         */
        private static final String NODE_COLOR_REMOVE = "#FB2323";
        /**
         * 编辑节点颜色
         */
        private static final String NODE_COLOR_EDIT = "#FF991C";
        /**
         * 新增图标
         */
        private static final String ICON_NEW = "kdfont kdfont-tianjia5";
        /**
         * 删除图标
         */
        private static final String ICON_REMOVE = "kdfont kdfont-shanchu9";
        /**
         * 编辑图标
         */
        private static final String ICON_EDIT = "kdfont kdfont-zhuangtai_jingshi";
        /**
         * 节点文本格式化，显示name和caption
         */
        private static final String TEXT_FORMAT_NAME_TYPE = "name_type";
        /**
         * 节点文本格式化，仅显示name
         */
        private static final String TEXT_FORMAT_NAME = "name";
        /**
         * 节点文本格式化，仅显示caption
         */
        private static final String TEXT_FORMAT_TYPE = "type";
        /**
         * 是否只显示修改过的属性内容
         */
        private boolean onlyDiff;
        /**
         * 节点路径分割符
         */
        private String pathSeparator = DEFAULT_ID_SEPARATOR;
        /**
         * 新增标识前缀
         */
        private String addFlagText = FLAG_TEXT_ADD;
        /**
         * 删除标识前缀
         */
        private String removeFlagText = FLAG_TEXT_REMOVE;
        /**
         * 编辑标识前缀
         */
        private String editFlagText = FLAG_TEXT_EDIT;
        /**
         * 未更新标识前缀
         */
        private String equalsFlagText = FLAG_TEXT_EQUALS;
        /**
         * 新增节点颜色
         */
        private String addNodeColor = NODE_COLOR_ADD;
        /**
         * 删除节点颜色
         */
        private String removeNodeColor = NODE_COLOR_REMOVE;
        /**
         * 编辑节点颜色
         */
        private String editNodeColor = NODE_COLOR_EDIT;
        /**
         * 新增图标
         */
        private String addIcon = ICON_NEW;
        /**
         * 删除图标
         */
        private String removeIcon = ICON_REMOVE;
        /**
         * 编辑图标
         */
        private String editIcon = ICON_EDIT;
        /**
         * 节点文本格式化
         */
        private String textFormat = TEXT_FORMAT_NAME_TYPE;


        /**
         * A plain new instance has onlyDiff false; this factory turns it on.
         */
        public static BuildTreeOption getDefOption() {
            BuildTreeOption defOption = new BuildTreeOption();
            defOption.onlyDiff = true;
            defOption.pathSeparator = BuildTreeOption.DEFAULT_ID_SEPARATOR;
            return defOption;
        }

        public boolean isOnlyDiff() {
            return onlyDiff;
        }

        public void setOnlyDiff(boolean onlyDiff) {
            this.onlyDiff = onlyDiff;
        }

        /**
         * A blank separator falls back to "$$", so built paths always have a separator.
         */
        public String getPathSeparator() {
            return StringUtils.isBlank(pathSeparator) ? DEFAULT_ID_SEPARATOR : pathSeparator;
        }

        public void setPathSeparator(String pathSeparator) {
            this.pathSeparator = pathSeparator;
        }

        public String getAddFlagText() {
            return addFlagText;
        }

        public void setAddFlagText(String addFlagText) {
            this.addFlagText = addFlagText;
        }

        public String getRemoveFlagText() {
            return removeFlagText;
        }

        public void setRemoveFlagText(String removeFlagText) {
            this.removeFlagText = removeFlagText;
        }

        public String getEditFlagText() {
            return editFlagText;
        }

        public void setEditFlagText(String editFlagText) {
            this.editFlagText = editFlagText;
        }

        public String getEqualsFlagText() {
            return equalsFlagText;
        }

        public void setEqualsFlagText(String equalsFlagText) {
            this.equalsFlagText = equalsFlagText;
        }

        public String getAddNodeColor() {
            return addNodeColor;
        }

        public void setAddNodeColor(String addNodeColor) {
            this.addNodeColor = addNodeColor;
        }

        public String getRemoveNodeColor() {
            return removeNodeColor;
        }

        public void setRemoveNodeColor(String removeNodeColor) {
            this.removeNodeColor = removeNodeColor;
        }

        public String getEditNodeColor() {
            return editNodeColor;
        }

        public void setEditNodeColor(String editNodeColor) {
            this.editNodeColor = editNodeColor;
        }

        public String getAddIcon() {
            return addIcon;
        }

        public void setAddIcon(String addIcon) {
            this.addIcon = addIcon;
        }

        public String getRemoveIcon() {
            return removeIcon;
        }

        public void setRemoveIcon(String removeIcon) {
            this.removeIcon = removeIcon;
        }

        public String getEditIcon() {
            return editIcon;
        }

        public void setEditIcon(String editIcon) {
            this.editIcon = editIcon;
        }

        public String getTextFormat() {
            return textFormat;
        }

        public void setTextFormat(String textFormat) {
            this.textFormat = textFormat;
        }

        /**
         * True for any textFormat other than "name" or "type" (ignoring case), including null.
         */
        public boolean isShowNameAndType() {
            return !isShowNameOnly() && !isShowTypeOnly();
        }

        public boolean isShowNameOnly() {
            return StringUtils.equalsIgnoreCase(this.textFormat, TEXT_FORMAT_NAME);
        }

        public boolean isShowTypeOnly() {
            return StringUtils.equalsIgnoreCase(this.textFormat, TEXT_FORMAT_TYPE);
        }
    }

}
