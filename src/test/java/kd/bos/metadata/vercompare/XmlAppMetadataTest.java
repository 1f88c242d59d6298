/*
 * Runs an app rename through the app comparer. Two deploy XMLs that differ only in the app name
 * are compared, and the difference appears as a row of the display tree. Merging with that row
 * picked gives XML whose app name is the new one. The test also checks that XmlCompareFactory
 * picks an implementation by key and rejects an unknown key.
 */
package kd.bos.metadata.vercompare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.deploy.DeployAppMetadata;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.vercompare.app.AppMetaSerializer;

class XmlAppMetadataTest {

	static String deployXml(AppMetadata app) {
		DeployAppMetadata deploy = new DeployAppMetadata();
		deploy.setId(app.getId());
		// The app is serialized as an AppModel design meta and wrapped in a deploy object with the
		// same id, so each call captures the app as it is at that moment.
		deploy.getDesignMetas().add(app.convertToDesignMeta(new MetadataSerializer("AppModel").serializeToString(app, null)));
		return new DcxmlSerializer(DeployAppMetadata.getDCBinder()).serializeToString(deploy, null);
	}

	@Test
	@SuppressWarnings("unchecked")
	void compareAndMergeAnAppRename() {
		AppMetadata app = new AppMetadata();
		app.setId("CMPAPP000000001");
		app.setNumber("cmp_app");
		app.getAppElement().setId(app.getId());
		app.getAppElement().setName(new LocaleString("App 1"));
		String v1 = deployXml(app);
		app.getAppElement().setName(new LocaleString("App One"));
		String v2 = deployXml(app);

		IXmlCompare compare = XmlCompareFactory.get("XmlAppMetadata");
		List<DcTreeNode> nodes = compare.compareToNode(v1, v2, true);
		TreeNode tree = DcTreeNodeUtil.buildTreeNode(nodes.get(0));
		// Tree ids join element names with $$; this one names the Name property under the app
		// element, and the row's data carries both versions' values.
		String id = "AppMetadata$$AppElement$$AppElement$$Name";
		Map<String, String> row = ((List<Map<String, String>>) tree.getTreeNode("AppMetadata$$AppElement$$AppElement").getData()).get(0);
		assertEquals(Map.of("id", id, "name", "Name", "caption", "Name", "baseValue", "App 1", "currValue", "App One"), row);
		String xml = compare.buildXml(nodes, tree, List.of(id), new MergeContext());
		assertEquals("App One", new AppMetaSerializer(xml).getAppMetadata().getName().getLocaleValue());

		assertTrue(XmlCompareFactory.get("deployform") instanceof XcDeployForm);
		assertThrows(IllegalArgumentException.class, () -> XmlCompareFactory.get("Other"));
	}
}
