/*
 * Holds one attribute value as four strings: its own id, the attribute key id, the product id and
 * the value text.
 */
package com.quateno.admin.attributemodel;

/**
 * Each field starts as "", so a getter returns "" until its setter is called; the setters store
 * whatever they are given, null included.
 */
public class AttributeValue {
	
	//properties
	private String attribute_key_id = "", prod_id = "", value = "", attribute_value_id = "";
	
	public String getAttribute_key_id() {
		return attribute_key_id;
	}
	public void setAttribute_key_id(String attribute_key_id) {
		this.attribute_key_id = attribute_key_id;
	}
	public String getProd_id() {
		return prod_id;
	}
	public void setProd_id(String prod_id) {
		this.prod_id = prod_id;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getAttribute_value_id() {
		return attribute_value_id;
	}
	public void setAttribute_value_id(String attribute_value_id) {
		this.attribute_value_id = attribute_value_id;
	}
	

}
