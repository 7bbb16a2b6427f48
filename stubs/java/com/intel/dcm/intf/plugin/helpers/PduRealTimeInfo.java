// Stand-in for the host's plugin API: one real-time reading of a PDU.
package com.intel.dcm.intf.plugin.helpers;

import java.util.Date;

public class PduRealTimeInfo {
    public final int power;
    public final int powerFactor;
    public final PduPhaseInfo[] phases;
    public final int outletNumber;
    public final PduOutletInfo[] outlets;
    public final Date time;

    public PduRealTimeInfo(int power, int powerFactor, PduPhaseInfo[] phases, int outletNumber, PduOutletInfo[] outlets, Date time) {
        this.power = power;
        this.powerFactor = powerFactor;
        this.phases = phases;
        this.outletNumber = outletNumber;
        this.outlets = outlets;
        this.time = time;
    }
}
