// Stand-in for the host's plugin API: a parameter type of calls this plugin does not support.
package com.intel.dcm.intf.plugin.helpers;

public class SystemOnStatusData {
}
