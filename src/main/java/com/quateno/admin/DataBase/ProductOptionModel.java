/*
 * A mutable holder for one option's id, name, type, charge settings and required flag, plus its
 * list of choices and the user's answer in valueString.
 */
package com.quateno.admin.DataBase;

import java.util.ArrayList;

/**
 * A product option (select, radio, checkbox, text, file ...) with its values; valueString holds
 * what the user chose or typed and starts as "".
 */
public class ProductOptionModel {
    private String id = "", name = "", type = "", charges = "", valueString = "";
    /**
     * Both start false until set; required is read through getRequired.
     */
    private boolean chargeable, required;
    /**
     * Starts as an empty list and is null only if the setter is given null; the getter returns the
     * list itself, so adding to it changes this option.
     */
    private ArrayList<ProductOptionValue> productOptionValues = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public boolean isChargeable() { return chargeable; }
    public void setChargeable(boolean chargeable) { this.chargeable = chargeable; }
    public String getCharges() { return charges; }
    public void setCharges(String charges) { this.charges = charges; }
    public boolean getRequired() { return required; }
    public void setRequired(boolean required) { this.required = required; }
    public ArrayList<ProductOptionValue> getProductOptionValues() { return productOptionValues; }
    public void setProductOptionValues(ArrayList<ProductOptionValue> productOptionValues) { this.productOptionValues = productOptionValues; }
    public String getValueString() { return valueString; }
    public void setValueString(String valueString) { this.valueString = valueString; }
}
