/*
 * Holds the server endpoint addresses as String constants that are built once, when the class
 * loads.
 */
package com.example.docu_v2.util;

/**
 * Every endpoint is built from mainUrl, so changing the host there moves all of them together.
 * mainUrl is read from the system property docu.api when it is set.
 */
public class Url {
    /**
     * The property is read only during class initialization; setting it after Url is first used
     * has no effect, because every constant below is already fixed.
     */
    public static final String mainUrl = System.getProperty("docu.api", "https://docu.example/api");
    public static final String loginUrl = mainUrl + "/login";
    public static final String logoutUrl = mainUrl + "/logout";
    public static final String changePassUrl = mainUrl + "/user/update-password";
    /**
     * checkTokenValidity in SessionManager sends a GET to this address with a Bearer token header.
     */
    public static final String checkToken = mainUrl + "/check-token";

    public static final String userUrl = mainUrl + "/all-user";
    public static final String unitUrl = mainUrl + "/all-unit";
    public static final String shiftUrl = mainUrl + "/shifts";

    public static final String HistoryUrl = mainUrl + "/history";
    public static final String HistoryDeleteUrl = mainUrl + "/delete-history";
    public static final String HistoryPdfUrl = mainUrl + "/pdf/";
    public static final String statusDailyUrl = mainUrl + "/get-daily-status";
    public static final String rolePmmUrl = mainUrl + "/get-pmm-role";
    public static final String locationUrl = mainUrl + "/all-location";

    public static final String checkUserLocation = mainUrl + "/check-user-location";
    public static final String ChecklistDailyUrl = mainUrl + "/all-checklist";
    public static final String ChecklistDataUrl = mainUrl + "/all-form";

    public static final String approvalUrl = mainUrl + "/all-approval";
    public static final String approvalUpdateUrl = mainUrl + "/update-approval";

    public static final String needsUrl = mainUrl + "/all-needs";
    public static final String qnaUrl = mainUrl + "/get-qa";
    public static final String qaStore = mainUrl + "/qa-store";
    public static final String qaChatUrl = mainUrl + "/qa-chat";

    public static final String SwpUrl = mainUrl + "/swp";
    public static final String StbmUrl = mainUrl + "/stbm";
    public static final String StbmPdfUrl = mainUrl + "/stbm/pdf/";

    public static final String todoUrl = mainUrl + "/get-todo-list";
    /**
     * Because of the trailing slash, the entry id is appended directly after it, with no separator
     * added.
     */
    public static final String todoUpdateUrl = mainUrl + "/todo-list-update/";
}
