package com.quateno.admin.attributemodel;

/**
 * One attribute value chosen in the filter: the attribute key id and the value.
 */
public class AttributeFilterModel {

	/**
	 * Both start as "", so getters return null only after a setter was given null.
	 */
	private String attr_id = "", attr_value = "";

	public String getAttr_id() { return attr_id; }
	public void setAttr_id(String attr_id) { this.attr_id = attr_id; }
	public String getAttr_value() { return attr_value; }
	public void setAttr_value(String attr_value) { this.attr_value = attr_value; }
}
