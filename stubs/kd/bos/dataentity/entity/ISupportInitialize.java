// Small stand-in for the platform's kd.bos.dataentity.entity.ISupportInitialize, written from this module's calls.
package kd.bos.dataentity.entity;

/**
 * An object told when its values start and finish being filled in, so it can work on them once
 * they are all set.
 */
public interface ISupportInitialize {

	void beginInit();

	void endInit();
}
