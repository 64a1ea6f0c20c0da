/*
 * Holds one order as parallel lists indexed by line item (names, prices, quantities, discounted
 * prices, images, final prices and options), plus tax and total as strings. The constructor and
 * setters keep the caller's list references and the getters return them, so a change made through
 * any holder of a list is seen by all.
 */
package com.quateno.admin.DataBase;

import java.util.ArrayList;

public class OrderCart {

	ArrayList<String> names = new ArrayList<String>();
	ArrayList<String> prices = new ArrayList<String>();
	ArrayList<Integer> quantities = new ArrayList<Integer>();
	private ArrayList<String> image = new ArrayList<String>();
    private ArrayList<Float> final_price_list = new ArrayList<Float>();
    private ArrayList<String> option_list = new ArrayList<String>();

	ArrayList<String> discountedPrices = new ArrayList<String>();
	/**
	 * These defaults and the empty lists above are always replaced by the only constructor, so a
	 * null argument leaves that field null.
	 */
	String tax = "0";
	String totalOrder = "0";

	/**
	 * The lists should be of equal length, because nothing here checks their sizes.
	 */
	public OrderCart(ArrayList<String> option_list, ArrayList<String> names, ArrayList<String> prices, ArrayList<Float> final_price_list, ArrayList<Integer> quantities, ArrayList<String> discountedPrices, ArrayList<String> image, String tax, String totalOrder) {
		this.names = names;
		this.prices = prices;
		this.quantities = quantities;
		this.discountedPrices = discountedPrices;
		this.image = image;
		this.tax = tax;
		this.totalOrder = totalOrder;
        this.final_price_list = final_price_list;
        this.option_list = option_list;
	}

	public ArrayList<String> getDiscountedPrices() {
		return discountedPrices;
	}

	public void setDiscountedPrices(ArrayList<String> discountedPrices) {
		this.discountedPrices = discountedPrices;
	}

	public ArrayList<String> getNames() {
		return names;
	}

	public void setNames(ArrayList<String> names) {
		this.names = names;
	}

	public ArrayList<String> getPrices() {
		return prices;
	}

	public void setPrices(ArrayList<String> prices) {
		this.prices = prices;
	}

	public ArrayList<Integer> getQuantities() {
		return quantities;
	}

	public void setQuantities(ArrayList<Integer> quantities) {
		this.quantities = quantities;
	}

	/**
	 * Tax and total are kept as text; callers must parse them before doing arithmetic.
	 */
	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	/**
	 * Reads and writes the totalOrder field under a different name.
	 */
	public String getTotal_order() {
		return totalOrder;
	}

	public void setTotal_order(String totalOrder) {
		this.totalOrder = totalOrder;
	}

	public ArrayList<String> getImage() {
		return image;
	}

	public void setImage(ArrayList<String> image) {
		this.image = image;
	}

    /**
     * Float amounts, unlike the string prices and discountedPrices.
     */
    public ArrayList<Float> getFinal_price_list() {
        return final_price_list;
    }

    public void setFinal_price_list(ArrayList<Float> final_price_list) {
        this.final_price_list = final_price_list;
    }

    public ArrayList<String> getOption_list() {
        return option_list;
    }

    public void setOption_list(ArrayList<String> option_list) {
        this.option_list = option_list;
    }
}
