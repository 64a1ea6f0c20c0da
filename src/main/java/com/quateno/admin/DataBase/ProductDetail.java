/*
 * A mutable holder for one product or variant: thirty text fields, three image arrays and a
 * default flag, each with a getter and setter that store and return the value as given. Prices,
 * stock, ratings and flags are all kept as text, so code doing arithmetic must parse them first,
 * and the empty price default is not a number.
 */
package com.quateno.admin.DataBase;

/**
 * One product or variant as the server and the products table describe it. Text fields start as
 * "" (discount as "null", meaning no discounted price; stock as "0") and each image array has the
 * ten slots DatabaseHandler.addallproduct reads.
 */
public class ProductDetail {
    /**
     * stock and initialStock start differently: "0" for stock, empty text for initialStock.
     */
    private String prod_id = "", sku = "", title = "", price = "", discount = "null", stock = "0", initialStock = "";
    private String rating_score = "", rating_votes = "", bank = "", cod = "", desc = "", short_desc = "";
    /**
     * Flags such as isActive and isFeatured are text, not booleans, so comparisons must match the
     * stored spelling.
     */
    private String isActive = "", isFeatured = "", modified = "", moq = "", group_id = "", category = "";
    /**
     * Three numbered option slots: each optionN_name pairs with the optionN_value of the same
     * number, and an unused slot keeps empty text in both.
     */
    private String option1_name = "", option2_name = "", option3_name = "";
    private String option1_value = "", option2_value = "", option3_value = "";
    /**
     * pk is a separate field from prod_id; each keeps its own value, and neither is set from the
     * other here.
     */
    private String attributes_json = "", storeID = "", payment_gateway = "", weight = "", pk = "";
    /**
     * Each array starts with ten null slots, so an unfilled slot is null rather than empty text.
     * The array setters replace the whole array, whose length is then whatever the caller passed.
     */
    private String[] images = new String[10], images_zoom = new String[10], images_desc = new String[10];
    /**
     * Starts false until setIs_default runs; its getter is named is_default().
     */
    private boolean is_default;

    public String getProd_id() { return prod_id; }
    public void setProd_id(String prod_id) { this.prod_id = prod_id; }
    public String getSku() { return sku; }
    public void setSku(String sku) { this.sku = sku; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getDiscount() { return discount; }
    public void setDiscount(String discount) { this.discount = discount; }
    public String getStock() { return stock; }
    public void setStock(String stock) { this.stock = stock; }
    public String getInitialStock() { return initialStock; }
    public void setInitialStock(String initialStock) { this.initialStock = initialStock; }
    public String getRating_score() { return rating_score; }
    public void setRating_score(String rating_score) { this.rating_score = rating_score; }
    public String getRating_votes() { return rating_votes; }
    public void setRating_votes(String rating_votes) { this.rating_votes = rating_votes; }
    public String getBank() { return bank; }
    public void setBank(String bank) { this.bank = bank; }
    public String getCod() { return cod; }
    public void setCod(String cod) { this.cod = cod; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getShort_desc() { return short_desc; }
    public void setShort_desc(String short_desc) { this.short_desc = short_desc; }
    public String getIsActive() { return isActive; }
    public void setIsActive(String isActive) { this.isActive = isActive; }
    public String getIsFeatured() { return isFeatured; }
    public void setIsFeatured(String isFeatured) { this.isFeatured = isFeatured; }
    public String getModified() { return modified; }
    public void setModified(String modified) { this.modified = modified; }
    public String getMoq() { return moq; }
    public void setMoq(String moq) { this.moq = moq; }
    public String getGroup_id() { return group_id; }
    public void setGroup_id(String group_id) { this.group_id = group_id; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getOption1_name() { return option1_name; }
    public void setOption1_name(String option1_name) { this.option1_name = option1_name; }
    public String getOption2_name() { return option2_name; }
    public void setOption2_name(String option2_name) { this.option2_name = option2_name; }
    public String getOption3_name() { return option3_name; }
    public void setOption3_name(String option3_name) { this.option3_name = option3_name; }
    public String getOption1_value() { return option1_value; }
    public void setOption1_value(String option1_value) { this.option1_value = option1_value; }
    public String getOption2_value() { return option2_value; }
    public void setOption2_value(String option2_value) { this.option2_value = option2_value; }
    public String getOption3_value() { return option3_value; }
    public void setOption3_value(String option3_value) { this.option3_value = option3_value; }
    public String getAttributes_json() { return attributes_json; }
    public void setAttributes_json(String attributes_json) { this.attributes_json = attributes_json; }
    public String getStoreID() { return storeID; }
    public void setStoreID(String storeID) { this.storeID = storeID; }
    public String getPayment_gateway() { return payment_gateway; }
    public void setPayment_gateway(String payment_gateway) { this.payment_gateway = payment_gateway; }
    public String getWeight() { return weight; }
    public void setWeight(String weight) { this.weight = weight; }
    public String getPk() { return pk; }
    public void setPk(String pk) { this.pk = pk; }
    /**
     * The array getters hand out the stored array itself, so writing into it changes this object.
     */
    public String[] getImages() { return images; }
    public void setImages(String[] images) { this.images = images; }
    public String[] getImages_zoom() { return images_zoom; }
    public void setImages_zoom(String[] images_zoom) { this.images_zoom = images_zoom; }
    public String[] getImages_desc() { return images_desc; }
    public void setImages_desc(String[] images_desc) { this.images_desc = images_desc; }
    public boolean is_default() { return is_default; }
    public void setIs_default(boolean is_default) { this.is_default = is_default; }
}
