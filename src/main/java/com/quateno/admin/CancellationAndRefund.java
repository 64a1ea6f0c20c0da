package com.quateno.admin;

/**
 * The cancellation and refund policy, opened from the drawer.
 */
public class CancellationAndRefund extends StaticPage {
    /**
     * Passes the title and body string resources to StaticPage.
     */
    public CancellationAndRefund() {
        super(R.string.page_cancellation_title, R.string.page_cancellation_text);
    }
}
