/*
 * Abstract holder that pairs a DcBinder with an XML string; subclasses turn that string into
 * objects in serializerToObject. xml can only be set through the two-argument constructor.
 */
package kd.bos.metadata.vercompare;

import kd.bos.dataentity.serialization.DcBinder;

public abstract class XmlSerializer {

	protected DcBinder dcBinder;

	protected String xml;

	public XmlSerializer(){
	}

	public DcBinder getDcBinder() {
		return dcBinder;
	}

	public void setDcBinder(DcBinder dcBinder) {
		this.dcBinder = dcBinder;
	}

	public String getXml() {
		return xml;
	}

	public XmlSerializer(DcBinder dcBinder,String xml){
		this.dcBinder = dcBinder;
		this.xml = xml;
	}

	public abstract void serializerToObject();
}
