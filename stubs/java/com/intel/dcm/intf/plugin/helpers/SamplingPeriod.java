// Stand-in for the host's plugin API: a range of sampling periods.
package com.intel.dcm.intf.plugin.helpers;

public class SamplingPeriod {
    public int minVal;
    public int maxVal;
}
