package com.quateno.admin.DataBase;

/**
 * One product attribute as shown in the specification table: its group, key and value.
 */
public class GKVModel {
    /**
     * All three start as "", so the getters return "" until set.
     */
    private String group = "", key = "", value = "";

    public String getGroup() { return group; }
    public void setGroup(String group) { this.group = group; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
