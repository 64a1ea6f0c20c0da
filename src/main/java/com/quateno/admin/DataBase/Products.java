/*
 * Holds one product as plain strings and is filled by the long constructor, a two-argument
 * id-and-stock constructor or setters, then read back through getters. The only transformation
 * applies to the SKU: the text "null" in any letter case is stored as an empty string. Every other
 * value, including stock, price and the flags, is kept exactly as given, with no parsing or
 * checks.
 */
package com.quateno.admin.DataBase;

public class Products {

    /**
     * _id and _pid are separate values: no constructor sets _id, so it stays null until setId is
     * called.
     */
    private String _id;
    private String _pid;
    private String _stock;
    private String _title;
    private String _price;
    private String _short_description;
    private String _image ;
    private String _image2, _image3, _image4, _image5, _image6, _image7, _image8, _image9, _image10;
    private String _catid;
    private String _isactive;
    private String _isfeatured;

    /**
     * issynced is a string flag stored as given; nothing here checks its value.
     */
    private String issynced;
    private String sku;

    private String option1name;
    private String option2name;
    private String option3name;


    public String getSku() {
        return sku;
    }

    /**
     * Turns the literal text "null", in any letter case, into an empty string, so "NULL" becomes
     * "" while "AB-12" is kept. sku must not be null, because equalsIgnoreCase is called on it.
     */
    public void setSku(String sku) {
        if(sku.equalsIgnoreCase("null")){
            this.sku = "";
        } else {
            this.sku = sku;
        }
    }

    public Products() {}

    /**
     * Arguments are positional and all are Strings, so a swapped pair still compiles; name is
     * second and goes into _title, and sku is twentieth. Every field except _id is assigned.
     */
    public Products(String pid, String name, String stock, String price, String shortDescription, String image, String image2, String image3, String image4, String image5,
                    String image6, String image7, String image8, String image9, String image10,
                    String catid, String isactive, String isfeatured, String issynced, String sku,
                    String option1name, String option2name, String option3name) {
        _pid = pid;
        _title = name;
        _stock = stock;
        _price = price;
        _short_description = shortDescription;
        _image = image;
        _image2 = image2;
        _image3 = image3;
        _image4 = image4;
        _image5 = image5;
        _image6 = image6;
        _image7 = image7;
        _image8 = image8;
        _image9 = image9;
        _image10 = image10;
        _catid = catid;
        _isactive = isactive;
        _isfeatured = isfeatured;
        this.issynced = issynced;
        // Same rule as setSku: "null" text becomes empty, and a null sku throws here, before the
        // option names are assigned.
        if(sku.equalsIgnoreCase("null")){
            this.sku = "";
        } else {
            this.sku = sku;
        }
        this.option1name = option1name;
        this.option2name = option2name;
        this.option3name= option3name;

    }
    /**
     * Builds a product with only an id and a stock value and every other field null; the id goes
     * into _pid, not _id.
     */
    public Products(String id,String stock) {
        _pid = id;
        _stock = stock;
    }

    public String getId() {
        return _id;
    }
    public void setId(String id) {
        this._id = id;
    }

    public String getProductId() {
        return _pid;
    }
    public void setProductId(String productId) {
        this._pid = productId;
    }

    public String getCatId() {
        return _catid;
    }
    public void setCatId(String catId) {
        this._catid = catId;
    }

    public String getissynced() {
        return issynced;
    }
    public void setissynced(String issynced) {
        this.issynced = issynced;
    }

    public String getPrice() {
        return _price;
    }
    public void setPrice(String price) {
        this._price = price;
    }

    /**
     * _image is the first slot and getImage2 to getImage10 cover the rest; each slot is
     * independent, and nothing shifts when an earlier slot is empty.
     */
    public String getImage() {
        return _image;
    }
    public void setImage(String image) {
        this._image = image;
    }

    public String getImage2() {
        return _image2;
    }

    public void setImage2(String image2) {
        this._image2 = image2;
    }

    public String getImage3() {
        return _image3;
    }

    public void setImage3(String image3) {
        this._image3 = image3;
    }

    public String getImage4() {
        return _image4;
    }

    public void setImage4(String image4) {
        this._image4 = image4;
    }

    public String getImage5() {
        return _image5;
    }

    public void setImage5(String image5) {
        this._image5 = image5;
    }

    public String getShortDescription() {
        return _short_description;
    }
    public void setShortDescription(String shortDescription) {
        this._short_description = shortDescription;
    }

    public String getisactive() {
        return _isactive;
    }
    public void setisactive(String isactive) {
        this._isactive = isactive;
    }

    public String getisfeatured() {
        return _isfeatured;
    }
    public void setisfeatured(String isfeatured) {
        this._isfeatured = isfeatured;
    }

    /**
     * setName and getName both work on _title, which the long constructor fills from its name
     * argument.
     */
    public void setName(String n){
        _title = n;
    }
    /**
     * Stock is kept as text; nothing here checks or parses it as a number.
     */
    public String getStock() {
        return _stock;
    }

    public void setStock(String n){
        _stock = n;
    }
    public String getName(){
        return _title;
    }



    /**
     * Option names 1 to 3 are stored as given; this class does not link them to any option values.
     */
    public String getOption3name() {
        return option3name;
    }

    public void setOption3name(String option3name) {
        this.option3name = option3name;
    }

    public String getOption2name() {
        return option2name;
    }

    public void setOption2name(String option2name) {
        this.option2name = option2name;
    }

    public String getOption1name() {
        return option1name;
    }

    public void setOption1name(String option1name) {
        this.option1name = option1name;
    }

    public String getImage6() {
        return _image6;
    }

    public void setImage6(String image6) {
        this._image6 = image6;
    }

    public String getImage7() {
        return _image7;
    }

    public void setImage7(String image7) {
        this._image7 = image7;
    }

    public String getImage8() {
        return _image8;
    }

    public void setImage8(String image8) {
        this._image8 = image8;
    }

    public String getImage9() {
        return _image9;
    }

    public void setImage9(String image9) {
        this._image9 = image9;
    }

    public String getImage10() {
        return _image10;
    }

    public void setImage10(String image10) {
        this._image10 = image10;
    }
}
