/*
 * Models one category record with string ids, name, parent name, image, featured flag and sync
 * flag, plus an ordering int. It can also hold a tree of child categories. Children can be kept
 * both as Categories objects in subCats and as the childNames string, and the class fills and
 * syncs neither of them itself.
 */
package com.quateno.admin.DataBase;

import java.util.ArrayList;

public class Categories {

    // Private variables
    private String _id;
    /**
     * There are two separate ids. getId and setId use _id, while getCid, setCid and every
     * constructor use _category_id, so the constructors leave _id null.
     */
    private String _category_id;
    private String _category_name;
    private String _parent_name;
    private int order;
    /**
     * Defaults to an empty string rather than null, and it does not change when subCats changes.
     */
    private String childNames = "";
    /**
     * Starts empty. getSubCats returns this same list, so callers add children to it directly.
     */
    private ArrayList<Categories> subCats = new ArrayList<>();
    /**
     * These three fields have no access modifier, so classes in this package can read and write
     * them without the setters.
     */
    String synced;
    String image;
    String featured;

    public Categories(){
    }
    public Categories(String cid, String name){
        this._category_id = cid;
        this._category_name = name;
    }
    /**
     * The argument order differs from the field order: image comes before parent_name, and issync
     * comes last and is stored in synced. order and childNames keep their defaults.
     */
    public Categories(String cid, String name, String image, String parent_name, String featured, String issync){
        this._category_id = cid;
        this._category_name = name;
        this._parent_name = parent_name;

        this.synced=issync;
        this.image = image;
        this.featured = featured;
    }

    public String getId(){
        return this._id;
    }

    public void setId(String id){
        this._id = id;
    }

    public String getCid(){
        return this._category_id;
    }

    public void setCid(String cid){this._category_id = cid;}

    public  String getissynced(){
        return this.synced;
    }
    public void setissynced(String hasSync){
        this.synced = hasSync;
    }

    public String getname(){
        return this._category_name;
    }

    public void setname(String name){
        this._category_name = name;
    }

    public String getparentname(){
        return this._parent_name;
    }
    public void setImage(String image){
        this.image = image;
    }
    public String getImage(){
        return this.image;
    }

    public String getFeatured() {
        return featured;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }

    public void setparentname(String parent_name){
        this._parent_name = parent_name;
    }

    public String getChildNames() {
        return childNames;
    }

    public void setChildNames(String childNames) {
        this.childNames = childNames;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public ArrayList<Categories> getSubCats() {
        return subCats;
    }

    public void setSubCats(ArrayList<Categories> subCats) {
        this.subCats = subCats;
    }
}
