/*
 * Holds one product option value as five string fields that each start as "" rather than null.
 * Only id and text have getters; resource_uri, image and sort_order can be set but not read back
 * through this class.
 */
package com.quateno.admin.DataBase;

/**
 * One choice of a product option.
 */
public class ProductOptionValue {
    private String id = "", resource_uri = "", image = "", text = "", sort_order = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setResource_uri(String resource_uri) { this.resource_uri = resource_uri; }
    public void setImage(String image) { this.image = image; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public void setSort_order(String sort_order) { this.sort_order = sort_order; }
}
