package kd.bos.metadata.entity.operation;

/**
 * An operation under network control: the runtime keeps two users from running it on the same data
 * at once.
 */
public class NetCtrlOperation extends Operation {
}
