/*
 * Completes an outlet-state set request. A transport error, or a response with a nonzero error
 * index or status, is reported as an operation failure; otherwise the handler gets a null result
 * and a null error as success. Only the caller's handler is read from the CallbackContext.
 */
package evrozo;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

public class SetOutletStateCallback implements SnmpGetResponseListener {

    @Override
    public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
        
        CallbackContext context = (CallbackContext) ctx.userObj;
        NodeCommEventHandler nceh = context.callerCallback;
        
        if (ctx.error != null) {
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + ctx.error.getMessage()));
            return;
        }
        
        // The error index and error status are checked separately from transport errors, because a
        // delivered response can still carry an SNMP error.
        if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
            return;
        }
        
        nceh.handleEvent(null, null);
    }
    
}
