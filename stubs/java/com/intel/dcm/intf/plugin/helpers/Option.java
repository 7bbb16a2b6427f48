// Stand-in for the host's plugin API: one editing option of a plugin property.
package com.intel.dcm.intf.plugin.helpers;

public class Option {
    public final OptionType type;
    public final String value;

    public Option(OptionType type, String value) {
        this.type = type;
        this.value = value;
    }
}
