/*
 * Pairs one category's display fields with the list of ProductDetail objects shown under it. An
 * instance can be filled from raw values, copied from a Categories object, or built empty and set
 * field by field. Neither filling constructor sets _cParentName or _cOrder, so those come only
 * from their setters.
 */
package com.quateno.admin.DataBase;

import java.util.ArrayList;

public class CategoryWithProducts {
    /**
     * Defaults to an empty string, but the filling constructors copy the id as given, so it can
     * still become null.
     */
    private String _cId = "";
    private String _cImage;
    private String _cName;
    private String _cIsFeat;
    private String _cStoreId;
    private String _cParentName;
    private int _cOrder;

    /**
     * Starts empty. Both filling constructors and set_cListProd replace it with the caller's list
     * reference rather than a copy, and get_cListProd returns that same list.
     */
    private ArrayList<ProductDetail> _cListProd = new ArrayList<>();

    public CategoryWithProducts() {
    }

    /**
     * _cName is not assigned here.
     */
    public CategoryWithProducts(String cId, String cImage, String cIsFeat, ArrayList<ProductDetail> cListProd, String cStoreId){
        this._cId = cId;
        this._cImage = cImage;
        this._cIsFeat = cIsFeat;
        this._cListProd = cListProd;
        this._cStoreId = cStoreId;
    }

    /**
     * Copies the id, image, name and featured flag from the category, but not its parent name or
     * order, and leaves _cStoreId null. A null categories argument throws NullPointerException at
     * the first getter.
     */
    public CategoryWithProducts(Categories categories, ArrayList<ProductDetail> list) {
        this._cId = categories.getCid();
        this._cImage = categories.getImage();
        this._cName = categories.getname();
        this._cIsFeat = categories.getFeatured();
        this._cListProd = list;
    }

    public String get_cParentName() {
        return _cParentName;
    }

    public void set_cParentName(String _cParentName) {
        this._cParentName = _cParentName;
    }

    public String get_cId() {
        return _cId;
    }

    public void set_cId(String _cId) {
        this._cId = _cId;
    }

    public String get_cImage() {
        return _cImage;
    }

    public void set_cImage(String _cImage) {
        this._cImage = _cImage;
    }

    public String get_cIsFeat() {
        return _cIsFeat;
    }

    public void set_cIsFeat(String _cIsFeat) {
        this._cIsFeat = _cIsFeat;
    }

    public String get_cName() {
        return _cName;
    }

    public void set_cName(String _cName) {
        this._cName = _cName;
    }

    public ArrayList<ProductDetail> get_cListProd() {
        return _cListProd;
    }

    public void set_cListProd(ArrayList<ProductDetail> _cListProd) {
        this._cListProd = _cListProd;
    }

    public String get_cStoreId() {
        return _cStoreId;
    }

    public void set_cStoreId(String _cStoreId) {
        this._cStoreId = _cStoreId;
    }

    public int get_cOrder() {
        return _cOrder;
    }

    public void set_cOrder(int _cOrder) {
        this._cOrder = _cOrder;
    }
}
