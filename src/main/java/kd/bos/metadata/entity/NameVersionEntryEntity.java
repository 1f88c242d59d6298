package kd.bos.metadata.entity;

/**
 * The entry keeping a basedata's former names (see BaseEntity.createNameVersionEntryEntity).
 */
public class NameVersionEntryEntity extends EntryEntity {
}
