/*
 * Entry point for comparing and merging application metadata XML. compareToNode lazily creates an
 * XcAppMetadata and wraps its single comparison tree in a list. buildXml narrows the selected ids
 * to application nodes and picks those nodes from the tree. It then merges through the same
 * XcAppMetadata and hands the resulting design meta to the "DeployForm" comparer to produce the
 * final XML. State flows through the xcAppMetadata field, so buildXml depends on compareToNode
 * having run on this instance.
 */
package kd.bos.metadata.vercompare.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.devportal.DesignAppMetaL;
import kd.bos.metadata.vercompare.DcTreeNode;
import kd.bos.metadata.vercompare.DcTreeNodeUtil;
import kd.bos.metadata.vercompare.IXmlCompare;
import kd.bos.metadata.vercompare.MergeContext;
import kd.bos.metadata.vercompare.XmlCompareFactory;

public class XmlAppMetadata
  implements IXmlCompare, Serializable
{
  private static final long serialVersionUID = -8455943965262395568L;
  private XcAppMetadata xcAppMetadata;

  public XcAppMetadata getXcAppMetadata()
  {
    return this.xcAppMetadata;
  }

  public void setXcAppMetadata(XcAppMetadata xcAppMetadata) {
    this.xcAppMetadata = xcAppMetadata;
  }

  public List<DcTreeNode> compareToNode(String xmlVer1, String xmlVer2, boolean isOnlyDiff)
  {
    // The list always holds exactly one entry, which is whatever compare returned.
    List<DcTreeNode> dcTreeNodes = new ArrayList<>(1);
    if (this.xcAppMetadata == null) {
      this.xcAppMetadata = new XcAppMetadata();
    }
    DcTreeNode node = this.xcAppMetadata.compare(xmlVer1, xmlVer2, isOnlyDiff);
    dcTreeNodes.add(node);
    return dcTreeNodes;
  }

  public String buildXml(List<DcTreeNode> dcTreeNodes, TreeNode treeNodes, List<String> selectIds, MergeContext mergeContext) {
    // Only ids starting with "AppMetadata" are kept; for example, ["AppMetadata", "Other"] becomes
    // ["AppMetadata"].
    String[] ids = selectIds.stream().filter(s -> s.startsWith("AppMetadata")).toArray(String[]::new);
    // An empty node list returns null before any merge is attempted.
    if (dcTreeNodes.isEmpty()) {
      return null;
    }
    // When the only selected id is the bare "AppMetadata" root and its tree node carries no data,
    // ids is passed as null instead of the one-element array.
    if ((ids.length == 1) && ("AppMetadata".equals(ids[0]))) {
      TreeNode appNode = treeNodes.getTreeNode("AppMetadata");
      if ((appNode != null) && (appNode.getData() == null)) {
        ids = null;
      }
    }
    DcTreeNode selectAppNode = DcTreeNodeUtil.selectNodes(dcTreeNodes.get(0), ids);
    return buildXml(selectAppNode, mergeContext);
  }

  public String buildXml(DcTreeNode appNode, MergeContext mergeContext) {
    XcAppMetadata appMetadata = this.xcAppMetadata;
    DesignAppMeta designAppMeta = null;
    DesignAppMetaL designAppMetaL = null;
    // A node that isBlank reports blank, such as null, is merged with no tree, so the latest
    // version's design meta comes back.
    if (StringUtils.isBlank(appNode))
    {
      Object mergeAppMeta = appMetadata.merge(appMetadata
        .getLastSerializer().getAppMetadata(), null, 
        mergeContext);
      // merge returns a DesignAppMetaL in multi-language mode and a DesignAppMeta otherwise, so
      // only one of the two locals is set.
      if ((mergeAppMeta instanceof DesignAppMeta))
        designAppMeta = (DesignAppMeta)mergeAppMeta;
      else if ((mergeAppMeta instanceof DesignAppMetaL))
        designAppMetaL = (DesignAppMetaL)mergeAppMeta;
    }
    else {
      Object mergeAppMeta = appMetadata.merge(appMetadata.getLastSerializer()
        .getAppMetadata(), appNode, mergeContext);
      if ((mergeAppMeta instanceof DesignAppMeta))
        designAppMeta = (DesignAppMeta)mergeAppMeta;
      else if ((mergeAppMeta instanceof DesignAppMetaL)) {
        designAppMetaL = (DesignAppMetaL)mergeAppMeta;
      }
    }
    IXmlCompare deployForm = XmlCompareFactory.get("DeployForm");
    // The multi-language flag picks the local that matches the type merge returned.
    if (mergeContext.isMultiLang()) {
      return deployForm.merge(designAppMetaL, null);
    }
    return deployForm.merge(designAppMeta, null);
  }
}
