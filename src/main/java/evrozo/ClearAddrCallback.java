/*
 * Handles the reply to a request that clears a node's trap destination. On success it forgets the
 * node's trap address and slot OID; on failure it reports an error and leaves both fields as they
 * were.
 */
package evrozo;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

public class ClearAddrCallback implements SnmpGetResponseListener {

    @Override
    public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
        
        // The requester must have set a CallbackContext as the user object; any other object makes
        // this cast throw ClassCastException.
        CallbackContext context = (CallbackContext) ctx.userObj;
        
        NodeCommEventHandler nceh = context.callerCallback;
        ApcPduNodeMgmt node = context.node;
        
        if (ctx.error != null) {
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + ctx.error.getMessage()));
            return;
        } else if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
            return;
        }
        
        node.trapAddrOID = null;
        node.trapAddr = null;
        // trapAddrOID was just set to null, so the handler gets a null result and a null error,
        // which signals success.
        nceh.handleEvent(node.trapAddrOID, null);
    }
    
}
