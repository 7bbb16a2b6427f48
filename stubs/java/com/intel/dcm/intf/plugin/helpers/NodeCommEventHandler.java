// Stand-in for the host's plugin API: the host hands one to each node call, which answers through it.
package com.intel.dcm.intf.plugin.helpers;

public interface NodeCommEventHandler {
    void handleEvent(Object result, Exception error);
}
