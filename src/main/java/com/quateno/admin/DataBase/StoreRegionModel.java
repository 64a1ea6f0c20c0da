/*
 * Holds one store region as five string fields (id, country, country name, currency and exchange
 * rate), each with a getter and setter and each starting as "" rather than null.
 */
package com.quateno.admin.DataBase;

/**
 * A country the store sells to, with its currency and exchange rate.
 */
public class StoreRegionModel {
    /**
     * exchange_rate is kept as text, so a caller doing arithmetic must parse it first, and
     * Float.parseFloat on the default "" throws NumberFormatException.
     */
    private String id = "", country = "", country_name = "", currency = "", exchange_rate = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getCountry_name() { return country_name; }
    public void setCountry_name(String country_name) { this.country_name = country_name; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getExchange_rate() { return exchange_rate; }
    public void setExchange_rate(String exchange_rate) { this.exchange_rate = exchange_rate; }
}
