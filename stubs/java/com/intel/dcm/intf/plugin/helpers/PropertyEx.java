// Stand-in for the host's plugin API: a plugin property and its editing options.
package com.intel.dcm.intf.plugin.helpers;

public class PropertyEx {
    public final String name;
    public final Option[] options;

    public PropertyEx(String name, Option[] options) {
        this.name = name;
        this.options = options;
    }
}
