/*
 * Holds one order as plain strings and lets Android pass it between components as a Parcelable.
 * Values come in through the long constructor, the setters or the Parcel constructor, and go out
 * through the getters or writeToParcel. The Parcel constructor and writeToParcel must handle the
 * same fields in the same order, because a Parcel holds values by position only. Most fields start
 * out holding column-like words such as "id" or "email", so an order built with the no-argument
 * constructor returns those words from its getters until each setter runs.
 */
package com.quateno.admin.DataBase;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class Orders extends DatabaseUtils implements Parcelable {
    private String _ID = "id" ;
    private String _OID = "oid" ;
    private String _ServerID = "server_id";
    private String _CREATED = "created" ;
    private String _FNAME = "fname" ;
    private String _LNAME = "lname" ;
    private String _EMAIL = "email" ;
    private String _ADD = "address" ;
    private String _CITY = "city" ;
    private String _STATE = "state";
    private String _CODE = "code" ;
    private String _COUNTRY = "country" ;
    private String _CONTACT = "contact" ;
    private String _TOTAL_ORDER = "total_order";
    /**
     * These order fields, and archived below, also start as name-like defaults, but they are
     * package-visible, unlike the private fields above.
     */
    String paymethod="p_method",orderproduct="o_product",paystatus="p_status",orderstatus="o_status",orderinfo="o_info";
    String archived="archived";
    /**
     * taxJson, net_order and hash start as null; the long constructor sets taxJson but leaves
     * net_order and hash null.
     */
    private String taxJson;
    private String net_order;

    private String hash;

    public Orders(){
    }

    /**
     * Rebuilds an order by reading 22 strings in exactly the order writeToParcel writes them;
     * reading one out of place would shift every later value into the wrong field.
     */
    protected Orders(Parcel in) {
        _ID = in.readString();
        _OID = in.readString();
        _ServerID = in.readString();
        _CREATED = in.readString();
        _FNAME = in.readString();
        _LNAME = in.readString();
        _EMAIL = in.readString();
        _ADD = in.readString();
        _CITY = in.readString();
        _STATE = in.readString();
        _CODE = in.readString();
        _COUNTRY = in.readString();
        _CONTACT = in.readString();
        _TOTAL_ORDER = in.readString();
        paymethod = in.readString();
        orderproduct = in.readString();
        paystatus = in.readString();
        orderstatus = in.readString();
        orderinfo = in.readString();
        archived = in.readString();
        taxJson = in.readString();
        hash = in.readString();

    }
    /**
     * Fills every order field except _ID and hash, so _ID keeps its initial text "id" and hash
     * stays null until setid and setHash run. The argument order differs from the field order:
     * serverid comes after info, and isarchived and taxJson come last, so callers must match these
     * positions, not the field layout.
     */
    public  Orders(String oid,String created,String fname,String lname,String email,String address,String city,String state,String code,String country,String contact,String total_order,
                   String paymethod,String product,String pstatus,String ostatus,String info,String serverid,String isarchived,String taxJson){
        _OID = oid;
        _ServerID = serverid;
        _CREATED = created;
        _FNAME = fname;
        _LNAME = lname;
        _EMAIL = email;
        _ADD = address;
        _CITY = city;
        _STATE = state;
        _CODE = code;
        _COUNTRY = country;

        _CONTACT = contact;
        _TOTAL_ORDER = total_order;

        this.paymethod = paymethod;
        this.orderproduct = product;
        this.paystatus = pstatus;
        this.orderstatus = ostatus;
        this.orderinfo = info;
        archived = isarchived;
        this.taxJson = taxJson;


    }

    public String getOid() {
        return _OID;
    }
    public void setOid(String oid) {
        this._OID = oid;
    }

    /**
     * _ID and _OID are separate values; getid returns the word "id" for an order that was never
     * given one.
     */
    public String getid() {
        return _ID;
    }
    public void setid(String id) {
        this._ID = id;
    }

    public String getServerid() {
        return _ServerID;
    }

    public void setServerid(String serverid) {
        this._ServerID = serverid;
    }

    public String getCreated() {
        return _CREATED;
    }
    public void setCreated(String created) {
        this._CREATED = created;
    }

    public String getFname() {
        return _FNAME;
    }
    public void setFname(String fname) {
        this._FNAME = fname;
    }

    public String getLname() {
        return _LNAME;
    }
    public void setLname(String lname) {
        this._LNAME = lname;
    }

    public String getEmail() {
        return _EMAIL;
    }
    public void setEmail(String email) {
        this._EMAIL = email;
    }

    public String getAdd() {
        return _ADD;
    }
    public void setAdd(String address) {
        this._ADD = address;
    }

    public String getCity() {
        return _CITY;
    }
    public void setCity(String city) {
        this._CITY = city;
    }

    public String getState() {
        return _STATE;
    }
    public void setState(String state) {
        this._STATE = state;
    }

    public String getCountry() {
        return _COUNTRY;
    }
    public void setCountry(String country) {
        this._COUNTRY = country;
    }

    public String getCode() {
        return _CODE;
    }
    public void setCode(String code) {
        this._CODE = code;
    }

    public String getContact() {
        return _CONTACT;
    }
    public void setContact(String contact) {
        this._CONTACT = contact;
    }

    public String getPaymethod() {
        return paymethod;
    }
    public void setPaymethod(String paymethod) {
        this.paymethod = paymethod;
    }

    public String getOrderproduct() {
        return orderproduct;
    }
    public void setOrderproduct(String orderproduct) {
        this.orderproduct = orderproduct;
    }

    public String getPaystatus() {
        return paystatus;
    }
    public void setPaystatus(String paystatus) {
        this.paystatus = paystatus;
    }

    public String getOrderstatus() {
        return orderstatus;
    }
    public void setOrderstatus(String orderstatus) {
        this.orderstatus = orderstatus;
    }

    public String getOrderinfo() {
        return orderinfo;
    }
    public void setOrderinfo(String orderinfo) {
        this.orderinfo = orderinfo;
    }
    /**
     * The total is kept as text exactly as given; nothing here parses it as a number.
     */
    public String getTotalorder() {
        return _TOTAL_ORDER;
    }
    public void setTotalorder(String totalOrder) {
        this._TOTAL_ORDER = totalOrder;
    }

    /**
     * archived is a string flag, stored and returned with no check of its value.
     */
    public String getArchived() {
        return archived;
    }

    public void setArchived(String archived) {
        this.archived = archived;
    }

    /**
     * Writes the 22 fields in a fixed order that the Parcel constructor reads back the same way,
     * so any new field must be added at the same position in both. The flags argument is not
     * consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_ID);
        dest.writeString(_OID);
        dest.writeString(_ServerID);
        dest.writeString(_CREATED);
        dest.writeString(_FNAME);
        dest.writeString(_LNAME);
        dest.writeString(_EMAIL);
        dest.writeString(_ADD);
        dest.writeString(_CITY);
        dest.writeString(_STATE);
        dest.writeString(_CODE);
        dest.writeString(_COUNTRY);
        dest.writeString(_CONTACT);
        dest.writeString(_TOTAL_ORDER);
        dest.writeString(paymethod);
        dest.writeString(orderproduct);
        dest.writeString(paystatus);
        dest.writeString(orderstatus);
        dest.writeString(orderinfo);
        dest.writeString(archived);
        dest.writeString(taxJson);
        dest.writeString(hash);


    }

    /**
     * Returns 0 because the order holds only strings and no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android recreate orders from a Parcel: each single object goes through the Parcel
     * constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<Orders> CREATOR = new Creator<Orders>() {
        public Orders createFromParcel(Parcel source) {
            return new Orders(source);
        }

        public Orders[] newArray(int size) {
            return new Orders[size];
        }
    };

    /**
     * net_order is reachable only through this getter and setter; no constructor assigns it.
     */
    public String getNet_order() {
        return net_order;
    }

    public void setNet_order(String net_order) {
        this.net_order = net_order;
    }


    /**
     * taxJson is held as raw text; nothing in this class parses it.
     */
    public String getTaxJson() {
        return taxJson;
    }

    public void setTaxJson(String taxJson) {
        this.taxJson = taxJson;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
