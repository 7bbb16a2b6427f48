// Stand-in for the host's plugin API: a server node manager, which this plugin never hands out.
package com.intel.dcm.intf.plugin;

public interface ServerMgmt {
}
