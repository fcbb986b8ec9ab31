/*
 * Holds two string constants, each valued as its own name in camel case.
 */
package com.ralvaren.activity;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
