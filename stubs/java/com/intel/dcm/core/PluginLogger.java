// Stand-in for the host's plugin API (the host's logger): prints to standard error.
package com.intel.dcm.core;

public class PluginLogger {
    public static void error(String message) {
        System.err.println("ERROR " + message);
    }

    public static void trace(String message) {
        System.err.println("TRACE " + message);
    }
}
