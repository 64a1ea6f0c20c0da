package com.quateno.admin;

/**
 * The terms and conditions, opened from the drawer.
 */
public class TnC extends StaticPage {
    /**
     * Android creates activities through this no-argument constructor; it passes this page's
     * strings.
     */
    public TnC() {
        super(R.string.page_tnc_title, R.string.page_tnc_text);
    }
}
