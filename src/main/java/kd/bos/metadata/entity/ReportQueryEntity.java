package kd.bos.metadata.entity;

import kd.bos.metadata.report.IReportEntity;

/**
 * The root entity of a report's query list.
 */
public class ReportQueryEntity extends QueryEntity implements IReportEntity {
}
