/*
 * Holds an entity's permission dimension settings as six string properties, each read and written
 * under its SimplePropertyAttribute name. The class keeps values as given and does no parsing or
 * checking. Only publishApps is read by MainEntity.buildPublishAppMetas, which parses it as a JSON
 * list and makes one publish row per element.
 */
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The dimensions an entity's permissions are granted on (e.g. the organisation), the fields
 * holding them, and the apps (a JSON list of app ids) the entity is published to.
 */
public class PermissionDimension {

	/**
	 * All fields start null, and setters store values unchanged, so blank or null strings stay as
	 * given.
	 */
	private String dimension;
	private String dataDimension;
	private String dataDimensionField;
	private String dataAssistDimension;
	private String dataAssistDimensionField;
	/**
	 * A JSON list. Each element becomes an app id through String.valueOf. For example, ["a","b"]
	 * gives two rows. A blank or null value gives no rows.
	 */
	private String publishApps;

	@SimplePropertyAttribute(name = "Dimension")
	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	@SimplePropertyAttribute(name = "DataDimension")
	public String getDataDimension() {
		return dataDimension;
	}

	public void setDataDimension(String dataDimension) {
		this.dataDimension = dataDimension;
	}

	@SimplePropertyAttribute(name = "DataDimensionField")
	public String getDataDimensionField() {
		return dataDimensionField;
	}

	public void setDataDimensionField(String dataDimensionField) {
		this.dataDimensionField = dataDimensionField;
	}

	@SimplePropertyAttribute(name = "DataAssistDimension")
	public String getDataAssistDimension() {
		return dataAssistDimension;
	}

	public void setDataAssistDimension(String dataAssistDimension) {
		this.dataAssistDimension = dataAssistDimension;
	}

	@SimplePropertyAttribute(name = "DataAssistDimensionField")
	public String getDataAssistDimensionField() {
		return dataAssistDimensionField;
	}

	public void setDataAssistDimensionField(String dataAssistDimensionField) {
		this.dataAssistDimensionField = dataAssistDimensionField;
	}

	@SimplePropertyAttribute(name = "PublishApps")
	public String getPublishApps() {
		return publishApps;
	}

	public void setPublishApps(String publishApps) {
		this.publishApps = publishApps;
	}
}
