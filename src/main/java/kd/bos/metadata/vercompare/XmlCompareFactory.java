/*
 * Maps a type name, matched ignoring case, to a new IXmlCompare on every call, so no comparer
 * state is shared. Any unrecognized name throws IllegalArgumentException.
 */
package kd.bos.metadata.vercompare;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.vercompare.app.XmlAppMetadata;

public class XmlCompareFactory {

	public static IXmlCompare get(String xmlFileType) {
		if (StringUtils.equalsIgnoreCase("DeployForm", xmlFileType))
			return new XcDeployForm();
		if (StringUtils.equalsIgnoreCase("XmlFormMetadata", xmlFileType))
			return new XmlFormMetadata();
		if (StringUtils.equalsIgnoreCase("XmlAppMetadata", xmlFileType))
			return new XmlAppMetadata();
		throw new IllegalArgumentException("this parameter-xmlFileType is invalid.");
	}
}
