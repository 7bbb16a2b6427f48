// Stand-in for the host's plugin API: what a node reports of itself.
package com.intel.dcm.intf.plugin.helpers;

public class NodeSysInfo {
    public String nodeDesc;
    public String deviceType;
    public String deviceModel;
    public String nodeFirmwareVer;
    public String nodeMacAddress;
    public String nodePlatformId;
    public int outletNumber;
    public int pduRating;
}
