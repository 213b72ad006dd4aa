/*
 * Process-wide game id and channel that ApiClient adds to every form it builds.
 */
package com.cy.yyjia.sdk.config;

public class ConfigConstants {
    public static int gameId;
    public static String channel;
}
