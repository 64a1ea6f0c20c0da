package com.quateno.admin;

/**
 * The store's contact details, opened from the drawer.
 */
public class ContactActivity extends StaticPage {
    public ContactActivity() {
        super(R.string.page_contact_title, R.string.page_contact_text);
    }
}
