// Stand-in for the host's plugin API: the list of capabilities a plugin or node reports.
package com.intel.dcm.intf.plugin.helpers;

import java.util.ArrayList;
import java.util.List;

public class NodeCapabilities {
    public final List<NodeCapabilityType> capabilities = new ArrayList<NodeCapabilityType>();

    public void addCapability(NodeCapabilityType capability) {
        capabilities.add(capability);
    }
}
