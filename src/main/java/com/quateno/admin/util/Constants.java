package com.quateno.admin.util;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide settings. The drawer ids start with "-" like the drawer's other fixed entries ("-1" to
 * "-4"), so they never clash with a category id.
 */
public class Constants {
    public static String home = "-5", contact = "-6", tnc = "-7", cancellation = "-8", privacy = "-9";
    /**
     * The app's store listing, sent when the app is shared.
     */
    public static String hosted_url = "https://play.google.com/store/apps/details?id=com.quateno.admin";
    /**
     * Whether a product's extra options are fetched.
     */
    public static boolean OPTION_REQUEST = true;
    /**
     * Static and mutable, shared by every screen in the process; it starts empty again when the
     * process restarts.
     */
    public static List<String> catList = new ArrayList<>();
}
