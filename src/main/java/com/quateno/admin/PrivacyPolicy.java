package com.quateno.admin;

/**
 * The privacy policy, opened from the drawer.
 */
public class PrivacyPolicy extends StaticPage {
    /**
     * Android creates activities through this no-argument constructor; it passes this page's
     * strings.
     */
    public PrivacyPolicy() {
        super(R.string.page_privacy_title, R.string.page_privacy_text);
    }
}
