/*
 * A parcelable value holder for one address: nine text fields with plain getters and setters,
 * written to and read from a Parcel in one fixed order. CREATOR rebuilds it through the protected
 * Parcel constructor, which is how the copy put into an Intent extra comes back out.
 */
package com.quateno.admin.DataBase;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved delivery address, passed to EditAddress as a Parcelable. Every field starts as "" so the
 * getters never return null.
 */
public class Address implements Parcelable {
    /**
     * The setters accept any value, including null, so the empty defaults hold only until a setter
     * or the Parcel constructor runs.
     */
    private String id = "", fname = "", lname = "", add = "", city = "", state = "", country = "", pincode = "", contact = "";

    public Address() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, id first and contact last. Adding, removing
     * or reordering a field means changing both methods together, or values land in the wrong
     * fields.
     */
    protected Address(Parcel in) {
        id = in.readString();
        fname = in.readString();
        lname = in.readString();
        add = in.readString();
        city = in.readString();
        state = in.readString();
        country = in.readString();
        pincode = in.readString();
        contact = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(fname);
        dest.writeString(lname);
        dest.writeString(add);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(pincode);
        dest.writeString(contact);
    }

    /**
     * Zero, since no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; the framework uses it to rebuild the object and arrays of it.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getFname() { return fname; }
    public void setFname(String fname) { this.fname = fname; }
    public String getLname() { return lname; }
    public void setLname(String lname) { this.lname = lname; }
    public String getAdd() { return add; }
    public void setAdd(String add) { this.add = add; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getPincode() { return pincode; }
    public void setPincode(String pincode) { this.pincode = pincode; }
    public String getContact() { return contact; }
    public void setContact(String contact) { this.contact = contact; }
}
