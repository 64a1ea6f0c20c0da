/*
 * Holds one attribute key as six string fields, each with a getter and setter. The flags
 * filterable and filterable_type are raw text, so any check on them is a string comparison by the
 * caller.
 */
package com.quateno.admin.attributemodel;

/**
 * An attribute key (such as colour or size) of an attribute group; every field starts as "".
 */
public class AttributeKey {

	/**
	 * sort is text too. Ordering by it without parsing compares strings, which puts "10" before
	 * "9".
	 */
	private String attribute_key_id = "", group_id = "", name = "", sort = "", filterable = "", filterable_type = "";

	public String getAttribute_key_id() { return attribute_key_id; }
	public void setAttribute_key_id(String attribute_key_id) { this.attribute_key_id = attribute_key_id; }
	public String getGroup_id() { return group_id; }
	public void setGroup_id(String group_id) { this.group_id = group_id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSort() { return sort; }
	public void setSort(String sort) { this.sort = sort; }
	public String getFilterable() { return filterable; }
	public void setFilterable(String filterable) { this.filterable = filterable; }
	public String getFilterable_type() { return filterable_type; }
	public void setFilterable_type(String filterable_type) { this.filterable_type = filterable_type; }
}
