package com.quateno.admin.attributemodel;

/**
 * An attribute group; cat_id lists the categories it applies to, each as "#id#".
 */
public class AttributeGroup {

	/**
	 * Wrapping each id as "#id#" lets a search for "#12#" match category 12 and not 112.
	 */
	private String group_id = "", name = "", sort = "", cat_id = "";

	public String getGroup_id() { return group_id; }
	public void setGroup_id(String group_id) { this.group_id = group_id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSort() { return sort; }
	public void setSort(String sort) { this.sort = sort; }
	public String getCat_id() { return cat_id; }
	public void setCat_id(String cat_id) { this.cat_id = cat_id; }
}
