/*
 * Endpoint URLs for a local development host: one general, one for listings.
 */
package com.nornetec.chops.constants;

public class DevConstants {

    public static final String AWS_LOCAL_URL = "http://devhost.example/chops.php/";
    public static final String AWS_LOCAL_LISTING_URL = "http://devhost.example/chops-listing.php/";

}
