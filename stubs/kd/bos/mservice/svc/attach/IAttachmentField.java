// Small stand-in for the platform's kd.bos.mservice.svc.attach.IAttachmentField, written from this module's calls.
package kd.bos.mservice.svc.attach;

/**
 * A field whose attachments are kept in a table of their own.
 */
public interface IAttachmentField {

	String getTableName();
}
