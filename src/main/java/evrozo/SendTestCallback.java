/*
 * Handles the replies in a test-trap sequence on one callback instance. The first successful reply
 * triggers a set that writes the node's trap address back to its slot OID, and the reply to that
 * set reports success. The resetAddr flag records which step the instance has reached, and nothing
 * resets it, so a reused instance would skip the write-back.
 */
package evrozo;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class SendTestCallback implements SnmpGetResponseListener {
            
    boolean resetAddr = false;
    @Override
    public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
        
        CallbackContext context = (CallbackContext) ctx.userObj;
        
        NodeCommEventHandler nceh = context.callerCallback;
        ApcPduNodeMgmt node = context.node;
        
        if (ctx.error != null) {
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + ctx.error.getMessage()));
            return;
        } else if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
            nceh.handleEvent(null, new PluginOperationFailedException("Response error: " + response.getErrorStatus()));
            return;
        }
        
        // After the test, write the trap address back to its slot
        if ( ! resetAddr) {
            // Needs node.trapAddrOID and node.trapAddr to be set already; SetAddrCallback fills in
            // trapAddrOID when it claims a slot.
            VariableBinding newVb = new VariableBinding(new OID(node.trapAddrOID), new IpAddress(node.trapAddr)  );
            try {
                node.snmp.set(newVb, this, context);
            } catch (Exception e) {
                nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
                return;
            }
            // The flag is set only after the set has been sent. If sending throws, the error is
            // reported and the flag stays false.
            resetAddr = true;
            return;
        }
        
        // A null result with a null error tells the caller the sequence succeeded.
        nceh.handleEvent(null, null);
    }
}
