/*
 * Holds one element id and the props listed for it in an extension element, with JSON names Id and
 * Props and Id as the ORM primary key.
 */
package kd.bos.metadata.extensible;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class Item implements Serializable {

	private static final long serialVersionUID = -3113786931872555366L;

	private String id;
	
	private List<Prop> props = new ArrayList<>(10);

	@JsonProperty("Id")
	@SimplePropertyAttribute(isPrimaryKey = true, name = "Id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@JsonProperty("Props")
	@CollectionPropertyAttribute(collectionItemPropertyType = Prop.class, name = "Props")
	public List<Prop> getProps() {
		return props;
	}

	public void setProps(List<Prop> props) {
		this.props = props;
	}

	/**
	 * Prop ids in list order, in a new list on each call.
	 */
	@JsonIgnore
	public List<String> getPropIds() {
		List<String> propIds = new ArrayList<>(10);
		props.stream().forEach(i -> {
			propIds.add(i.getId());
		});
		return propIds;
	}

	/**
	 * Name of the lock type of the last prop whose id equals propId exactly (case counts here), or
	 * "defaults" when none matches.
	 */
	@JsonIgnore
	public String getPropExtLockType(String propId) {
		String propExtLockType = "defaults";
		for (Prop prop: props) {
			if (propId.equals(prop.getId()))
				propExtLockType = prop.getLockType().toString();
		}
		return propExtLockType;
	}
	
}
