package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

/**
 * Lets other services take part in saving a form's runtime metadata: the listeners they declare
 * (java.util.ServiceLoader) are called at each stage the form's plug-in passes.
 */
public class MsMetadataDaoFacade {

	/**
	 * Every stage has an empty default, so a listener overrides only the stages it needs.
	 */
	public interface MetadataDaoListener {

		default void beforeSaveRuntimeMeta(IMetadataDaoPlugIn plugIn, FormMetadata formMeta) {
		}

		default void afterSaveRuntimeMeta(IMetadataDaoPlugIn plugIn, FormMetadata formMeta) {
		}

		default void beforeBeforeTransaction(IMetadataDaoPlugIn plugIn, FormMetadata formMeta, EntityMetadata entityMeta) {
		}

		default void beforeEndTransaction(IMetadataDaoPlugIn plugIn, FormMetadata formMeta, EntityMetadata entityMeta) {
		}
	}

	private final List<MetadataDaoListener> listeners = new ArrayList<>();

	public MsMetadataDaoFacade() {
		// Listeners are loaded once for each facade and called in the loader's order; one that
		// throws stops the listeners after it.
		ServiceLoader.load(MetadataDaoListener.class).forEach(listeners::add);
	}

	public void beforeSaveRuntimeMeta(IMetadataDaoPlugIn plugIn, FormMetadata formMeta) {
		listeners.forEach(l -> l.beforeSaveRuntimeMeta(plugIn, formMeta));
	}

	public void afterSaveRuntimeMeta(IMetadataDaoPlugIn plugIn, FormMetadata formMeta) {
		listeners.forEach(l -> l.afterSaveRuntimeMeta(plugIn, formMeta));
	}

	public void beforeBeforeTransaction(IMetadataDaoPlugIn plugIn, FormMetadata formMeta, EntityMetadata entityMeta) {
		// Called before the save's transaction begins, with both the form and its entity metadata.
		listeners.forEach(l -> l.beforeBeforeTransaction(plugIn, formMeta, entityMeta));
	}

	/**
	 * Called inside the save's transaction, after the rows are written.
	 */
	public void beforeEndTransaction(IMetadataDaoPlugIn plugIn, FormMetadata formMeta, EntityMetadata entityMeta) {
		listeners.forEach(l -> l.beforeEndTransaction(plugIn, formMeta, entityMeta));
	}
}
