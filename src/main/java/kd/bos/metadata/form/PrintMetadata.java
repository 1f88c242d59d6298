package kd.bos.metadata.form;

/**
 * The design metadata of a print template ("PrintModel"), kept in the form design store.
 */
public class PrintMetadata extends FormMetadata {
}
