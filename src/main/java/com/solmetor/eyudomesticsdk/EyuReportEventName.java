/*
 * Event names the game passes to SolmeTorApi.reportToServer. The example game sends EYU_LOGIN
 * after each successful login.
 */
package com.solmetor.eyudomesticsdk;

public class EyuReportEventName {
    public static final String EYU_CUSTOM_CREATE_ROLE = "eyu_create_role";
    public static final String EYU_LOGIN = "eyu_login";
    public static final String EYU_LEVEL_ACHIEVED = "eyu_level_achieved";
    public static final String EYU_COMPLETE_REGISTRATION = "eyu_complete_registration";
}
