// Stand-in for the host's plugin API: one power reading.
package com.intel.dcm.intf.plugin.helpers;

public class InstantaneousPowerData {
    public int data;
}
