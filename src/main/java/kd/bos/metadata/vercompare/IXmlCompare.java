/*
 * Declares the compare and merge operations for metadata versions, each with a default: five
 * return null and the string merge returns its first argument unchanged. Implementers override
 * only what they support; XcEntityMetadata overrides the tree compare and the context merge, and
 * XcDeployForm overrides the two-object merge.
 */
package kd.bos.metadata.vercompare;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

/**
 * @Description 元数据比较与合并
 */
public interface IXmlCompare {

    /**
     * @Description dc树形比较（默认返回dc比较树）自己实现
     */
    default DcTreeNode compare(String xmlVer1, String xmlVer2, boolean isOnlyDiff) {
        return null;
    }

    /**
     * @Description dc树形比较（默认返回树查询）
     */
    default List<DcTreeNode> compareToNode(String xmlVer1, String xmlVer2, boolean isOnlyDiff) {
        return null;
    }

    /**
     * @Description dc树形合并
     */
    default String merge(String xmlVer1, DcTreeNode dcTreeNode){
        return xmlVer1;
    }

    /**
     * @Description 基于基础元数据合并比较树
     */
    default Object merge(Object baseEntity, DcTreeNode dcTreeNode, MergeContext mergeContext) {
        return null;
    }

    /**
     * @Description dc个性合并
     */
    default String merge(Object formMeta, Object entityMeta) {
        return null;
    }

    /**
     * @Description 构建比较xml
     */
    default String buildXml(List<DcTreeNode> dcTreeNodes, TreeNode treeNodes, List<String> selectIds,MergeContext mergeContext){
        return null;
    }
}
