// Stand-in for the host's plugin API: a checked plugin exception.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public class PluginUnsupportedOperationException extends Exception {
}
