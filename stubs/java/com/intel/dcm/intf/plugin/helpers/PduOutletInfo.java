// Stand-in for the host's plugin API: the reading of one PDU outlet.
package com.intel.dcm.intf.plugin.helpers;

public class PduOutletInfo {
    public int index;
    public String state;
    public int load;
    public int power;
    public int loadUnitDivisor;
    public int voltageUnitDivisor;
}
