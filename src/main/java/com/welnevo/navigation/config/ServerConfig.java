/*
 * Holds mutable static settings for the server host, port and language.
 */
package com.welnevo.navigation.config;

public final class ServerConfig {

    public static String serverHost = "203.0.113.10";
    public static String serverPort = "4242";
    public static String language = "ru";
}
