package com.norbeza.pickup;

/**
 * Asset paths of the bundles of the three tab pages.
 */
public class MyConstants {
    public static final String HOME_JS_URL = "dist/js/home.js";
    public static final String ORDER_JS_URL = "dist/js/order.js";
    public static final String ME_JS_URL = "dist/js/mine.js";
}
