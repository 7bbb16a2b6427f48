/*
 * Carries the caller's handler, the node and the operation through an SNMP request as its user
 * object.
 */
package evrozo;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

public class CallbackContext {
    public NodeCommEventHandler callerCallback;
    public ApcPduNodeMgmt  node;
    public Operation       action;
}
