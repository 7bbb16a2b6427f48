// Stand-in for the host's plugin API: the severity of a platform event.
package com.intel.dcm.intf.plugin.helpers;

public enum SeverityLevel {
    INFORMATIVE, CUSTOM
}
