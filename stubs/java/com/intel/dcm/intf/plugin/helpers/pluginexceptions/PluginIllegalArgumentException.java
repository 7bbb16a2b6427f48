// Stand-in for the host's plugin API: a checked plugin exception.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public class PluginIllegalArgumentException extends Exception {
    public PluginIllegalArgumentException() {
    }

    public PluginIllegalArgumentException(String message) {
        super(message);
    }
}
