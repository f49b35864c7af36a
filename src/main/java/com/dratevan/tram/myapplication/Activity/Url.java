/*
 * Holds the server base address and relative endpoint paths; callers join HTTP with one path, as
 * TravelType does with VENDOR.
 */
package com.dratevan.tram.myapplication.Activity;

public class Url {
    /**
     * Ends with a slash, so every path below is written without a leading one.
     */
    public static String HTTP="https://api.example/";


    // url defines
    public static String REGISTER="api/v2/offline-registe";
    public static String RESENDOTP="api/v2/resend";
    public static String STARTRIDE="api/v2/offline-start";
    public static String CANCELRIDE="api/v2/offline-cancle";
    public static String STOPRIDE="api/v2/offline-stop";
    public static String VENDOR="api/vendor";
    public static String PASSWORD="api/v2/offline-password";
    /**
     * Ends with "page=", so the caller appends the page number.
     */
    public static String HISTORY="api/v2/offline-history?page=";
    public static String TOKEN="oauth/token";
    public static String USERINFO="api/v2/user";
    public static String VERSION="api/getVersion";
    public static String LOCATION="api/v2/offline-location";
    public static String Resend="api/v2/ride-stop-resend-email";
    /**
     * Ends with "status=", so the caller appends the status value.
     */
    public static String BOOKINGHISTORY="cab/history2?status=";
    public static String BOOKINGDETAIL="api/cab/store";

}
