// Small stand-in for the platform's kd.bos.dataentity.serialization.ISupplier, written from this module's calls.
package kd.bos.dataentity.serialization;

public interface ISupplier<T> {

	T get();
}
