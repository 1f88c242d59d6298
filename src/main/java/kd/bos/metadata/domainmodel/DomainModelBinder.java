package kd.bos.metadata.domainmodel;

import kd.bos.dataentity.serialization.DcBinder;

/**
 * Binds the elements of a model's metadata documents to the types of its domain model, by class
 * name.
 */
public class DomainModelBinder extends DcBinder {

	private boolean writeInheritFlag;

	/**
	 * The binder gets exactly the element types listed for the given model. writeInheritFlag
	 * starts false until it is set.
	 */
	public DomainModelBinder(DomainModelType domainModelType) {
		super(domainModelType.getElementTypes());
	}

	/**
	 * True when the designer's map of an extension marks the elements it takes from its base.
	 */
	public boolean isWriteInheritFlag() {
		return writeInheritFlag;
	}

	public void setWriteInheritFlag(boolean writeInheritFlag) {
		this.writeInheritFlag = writeInheritFlag;
	}
}
