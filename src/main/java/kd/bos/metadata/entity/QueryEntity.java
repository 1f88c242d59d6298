package kd.bos.metadata.entity;

/**
 * The root entity of a query list: a main entity whose data is read from other entities' tables.
 */
public class QueryEntity extends MainEntity {
}
