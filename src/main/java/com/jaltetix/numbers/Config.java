package com.jaltetix.numbers;

public class Config {

    // web page url
    public static String url = "feed-portal.example";

    // rss messages url
    public static String urlMessages = "feed-portal.example";
    // rss not url
    public static String urlNotifications = "feed-portal.example";

    /**
     * Keys under which the last seen item counts are kept in the "data" preferences.
     */
    public static String notifiNum = "noti_num" ;
    public static String msgNum = "msg_num" ;

    // rss messages url
    public static String urlNewMessages = "feed-portal.example";
    // rss not url
    public static String urlNewNotifications = "feed-portal.example";

    /**
     * MyService advances both counters for each notification it posts.
     */
    public static int notificationID = 1;
    public static int pendingIntentId = 1;
}
