/*
 * Stand-in for the AdMixer ad SDK (com.admixer): its log switch. The stand-in logs nothing.
 */
package com.admixer;

public class Logger {
    public enum LogLevel { Verbose }

    public static void setLogLevel(LogLevel level) {
    }
}
