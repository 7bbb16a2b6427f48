// Stand-in for the host's plugin API: how a plugin property may be edited.
package com.intel.dcm.intf.plugin.helpers;

public enum OptionType {
    MANDATORY, SELECTION, ACCESS_MODE, HIDDEN, UNIQUE, DEFAULT
}
