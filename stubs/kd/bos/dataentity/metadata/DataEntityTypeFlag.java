// Small stand-in for the platform's kd.bos.dataentity.metadata.DataEntityTypeFlag, written from this module's calls.
package kd.bos.dataentity.metadata;

public enum DataEntityTypeFlag {
	Primitive, Class, Abstract
}
