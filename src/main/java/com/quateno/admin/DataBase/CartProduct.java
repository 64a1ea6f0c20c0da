/*
 * Holds the data for one product line in a cart as mutable fields with plain getters and setters,
 * and does no checking or calculation of its own. Prices, option price and moq stay as strings and
 * the ws_ discount values as floats, so any parsing or arithmetic happens in the caller.
 * Cash-on-delivery availability is a three-state int drawn from the UNKNOWN, YES and NO constants.
 * The option models travel in a list that the object creates empty and hands out by reference.
 */
package com.quateno.admin.DataBase;

import java.util.ArrayList;

public class CartProduct {
    private String prodID;
    private String catID;
    private String name;
    private String storeID;
    private Integer quantity;
    /**
     * Values meant for codAvailable. UNKNOWN is 0, so a newly built object reads as not yet known
     * rather than as YES or NO.
     */
    public static final int UNKNOWN = 0;
    public static final int YES = 1;
    public static final int NO = 2;
    /**
     * Starts at UNKNOWN. setCodAvailable stores any int it is given, so values outside 0 to 2 are
     * kept as they are.
     */
    private int codAvailable = UNKNOWN;
    /**
     * Both prices are kept as text exactly as set. Nothing here compares price with
     * discountedPrice or checks that either parses as a number.
     */
    private String price;
    private String discountedPrice;

    private String bank;
    private String image;
    /**
     * stock and quantity are boxed Integers that stay null until set, so unboxing them before a
     * setter runs throws NullPointerException.
     */
    private Integer stock;
    /**
     * Primitive floats, so both read as 0.0 rather than null until set.
     */
    private float ws_discounted_price;
    private float ws_discount_percent;
    /**
     * Defaults to an empty string, so getUpsellStatement returns "" when no statement was set. The
     * setter can still store null.
     */
    private String upsellStatement = "";
    private String product_hash;
    /**
     * Starts as an empty list, so the getter returns null only after null is passed to the setter.
     */
    private ArrayList<ProductOptionModel> productOptionModels = new ArrayList<>();
    private String options;
    private String option_price;
    private String moq;
    private String variantId;
    private String variantOption1Value;
    private String variantOption2Value;
    private String variantOption3Value;

    /**
     * The variant id and the three option values start null and are set independently. Nothing
     * ties them to prodID or to each other.
     */
    public String getVariantId() { return variantId; }
    public void setVariantId(String variantId) { this.variantId = variantId; }
    public String getVariantOption1Value() { return variantOption1Value; }
    public void setVariantOption1Value(String variantOption1Value) { this.variantOption1Value = variantOption1Value; }
    public String getVariantOption2Value() { return variantOption2Value; }
    public void setVariantOption2Value(String variantOption2Value) { this.variantOption2Value = variantOption2Value; }
    public String getVariantOption3Value() { return variantOption3Value; }
    public void setVariantOption3Value(String variantOption3Value) { this.variantOption3Value = variantOption3Value; }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getStoreID() {
        return storeID;
    }

    public void setStoreID(String storeID) {
        this.storeID = storeID;
    }

    public int getCodAvailable() {
        return codAvailable;
    }

    public void setCodAvailable(int codAvailable) {
        this.codAvailable = codAvailable;
    }

    public String getProdID() {
        return prodID;
    }

    public void setProdID(String prodID) {
        this.prodID = prodID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Integer getStock() {
        return stock;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCatID() {
        return catID;
    }

    public void setCatID(String catID) {
        this.catID = catID;
    }


    public String getDiscountedPrice() {
        return discountedPrice;
    }

    public void setDiscountedPrice(String discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public String getUpsellStatement() {
        return upsellStatement;
    }

    public void setUpsellStatement(String upsellStatement) {
        this.upsellStatement = upsellStatement;
    }

    public float getWs_discounted_price() {
        return ws_discounted_price;
    }

    public void setWs_discounted_price(float ws_discounted_price) {
        this.ws_discounted_price = ws_discounted_price;
    }

    public float getWs_discount_percent() {
        return ws_discount_percent;
    }

    public void setWs_discount_percent(float ws_discount_percent) {
        this.ws_discount_percent = ws_discount_percent;
    }

    public String getProduct_hash() {
        return product_hash;
    }

    public void setProduct_hash(String product_hash) {
        this.product_hash = product_hash;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * product's options directly.
     */
    public ArrayList<ProductOptionModel> getProductOptionModels() {
        return productOptionModels;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * here.
     */
    public void setProductOptionModels(ArrayList<ProductOptionModel> productOptionModels) {
        this.productOptionModels = productOptionModels;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getOption_price() {
        return option_price;
    }

    public void setOption_price(String option_price) {
        this.option_price = option_price;
    }

    public String getMoq() {
        return moq;
    }

    public void setMoq(String moq) {
        this.moq = moq;
    }
}
