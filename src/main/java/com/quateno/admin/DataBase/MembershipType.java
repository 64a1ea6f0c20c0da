/*
 * Holds a primary key and a name, both starting as empty text, and two flags that start false;
 * only pk and name have getters.
 */
package com.quateno.admin.DataBase;

/**
 * A user type offered at sign-up.
 */
public class MembershipType {
    private String pk = "", name = "";
    private boolean is_default, show_on_registration;

    public String getPk() { return pk; }
    public void setPk(String pk) { this.pk = pk; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setIs_default(boolean is_default) { this.is_default = is_default; }
    public void setShow_on_registration(boolean show_on_registration) { this.show_on_registration = show_on_registration; }
}
