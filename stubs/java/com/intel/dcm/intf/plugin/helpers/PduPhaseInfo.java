// Stand-in for the host's plugin API: the reading of one PDU phase.
package com.intel.dcm.intf.plugin.helpers;

public class PduPhaseInfo {
    public int load;
    public int voltage;
    public int loadUnitDivisor;
    public int voltageUnitDivisor;
}
