package kd.bos.metadata.report;

/**
 * An entity holding a report's rows; designer trees list it beside the entries.
 */
public interface IReportEntity {
}
