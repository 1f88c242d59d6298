// Small stand-in for the platform's kd.bos.util.SAXReaderUtil, written from this module's calls.
package kd.bos.util;

import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class SAXReaderUtil {

	/** A reader that takes no DOCTYPE and resolves no external entities. */
	public static SAXReader getSAXReader() {
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return reader;
	}
}
