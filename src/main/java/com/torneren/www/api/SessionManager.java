/*
 * Process-wide static holder for a session string, a path and an httpOnly value, shared by every
 * caller. getSession/setSession and getmSession/setmSession read and write the same mSession
 * field.
 */
package com.torneren.www.api;

public class SessionManager {

    private static String mSession;
    private static String path;

    private static String httpOnly;



    public static String getHttpOnly() {
        return httpOnly;
    }

    public static void setHttpOnly(String httpOnly) {
        SessionManager.httpOnly = httpOnly;
    }

    public static String getmSession() {
        return mSession;
    }

    public static void setmSession(String mSession) {
        SessionManager.mSession = mSession;
    }

    public static String  getPath() {
        return path;
    }

    public static void setPath(String path) {
        SessionManager.path = path;
    }


    public static void setSession(String Session) {
        SessionManager.mSession = Session;
    }

    public static String getSession() {
        return mSession;
    }


    /**
     * Instances hold no state; every member is static.
     */
    public SessionManager() {

    }

}
