package kd.bos.metadata.deploy;

import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.devportal.DesignAppMetaL;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.DesignEntityMetaL;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;

/**
 * Binds the elements of a deploy package: the root DeployMetadata or DeployAppMetadata, and each
 * design row by its class name (DesignFormMeta, DesignEntityMetaL, DesignAppMeta, ...).
 */
public class DeployMetadataBinder extends DcBinder {

	public DeployMetadataBinder() {
		// Only these classes can be read from or written to a package; a design row of another
		// class must be added here.
		for (Class<?> type : new Class<?>[] { DeployMetadata.class, DeployAppMetadata.class, DesignFormMeta.class,
				DesignFormMetaL.class, DesignEntityMeta.class, DesignEntityMetaL.class, DesignAppMeta.class,
				DesignAppMetaL.class }) {
			addClass(type);
		}
	}
}
