// Stand-in for the host's plugin API: an event parsed from a device trap.
package com.intel.dcm.intf.plugin.helpers;

import java.net.InetAddress;
import java.util.Date;

public class PlatformEventData {
    public final NodeCapabilityType eventType;
    public final Date eventTime;
    public final SeverityLevel severity;
    public final InetAddress address;
    public final String message;

    public PlatformEventData(NodeCapabilityType eventType, Date eventTime, SeverityLevel severity, InetAddress address, String message) {
        this.eventType = eventType;
        this.eventTime = eventTime;
        this.severity = severity;
        this.address = address;
        this.message = message;
    }
}
