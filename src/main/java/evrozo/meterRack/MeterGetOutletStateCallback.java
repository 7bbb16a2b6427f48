/*
 * Receives the answer to an SNMP get of outlet states and reports the outcome through the caller's
 * event handler carried in the request's user object. Transport and SNMP errors go to the handler
 * as exceptions. Otherwise each outlet's state is written as "On" or "Off" into an array that is
 * passed to the handler.
 */
package evrozo.meterRack;

import evrozo.ApcPduNodeMgmt;
import evrozo.CallbackContext;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class MeterGetOutletStateCallback implements SnmpGetResponseListener{

    @Override
    public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
        // The request must have been sent with a CallbackContext as its user object, or this cast
        // throws.
        CallbackContext context = (CallbackContext) ctx.userObj;
        NodeCommEventHandler nceh = context.callerCallback;
        ApcPduNodeMgmt node  = context.node;       
        if (ctx.error != null) {
            if(ctx.error instanceof SnmpCommunicationException){
                SnmpCommunicationException e = (SnmpCommunicationException) ctx.error;
                // Timeouts are reported as communication failures; every other transport error is
                // reported as an operation failure.
                if(e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT){
                    nceh.handleEvent(null,new PluginCommunicationException(ctx.error.getMessage()));
                    return;
                }
            }
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + ctx.error.getMessage()));
            return;
        }     
        // A nonzero error status or index means the request failed, so no state array is built.
        if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
            return;
        }

        // The array is sized from the node's outlet count. An entry stays null if its outlet is
        // missing from the response or reports a value other than the on or off constants.
        String[] state=new String[node.outletNumber];
        try{
        for (int i = 0; i < response.getVariableNumber(); i++) {
            VariableBinding vb = response.getVariable(i);
            if(vb.getOid().startsWith(new OID(ApcMeterConfig.OutletStateOID))) {
                // the last OID component is the 1-based outlet number
                int[] tmpOidArray = vb.getOid().toIntArray();
                // For example, an OID ending in .3 fills state[2].
                int index=tmpOidArray[tmpOidArray.length-1]-1;
                int stateNumber=vb.getVariable().toInt();
                if(stateNumber==ApcMeterConfig.ON_STATE) {
                    state[index]="On";
                } else if(stateNumber==ApcMeterConfig.OFF_STATE) {
                    state[index]="Off";
                }
            }
        }
        } finally {
            // Because this runs in finally, the handler gets the entries filled so far even if
            // parsing throws, and the exception still propagates afterward.
            nceh.handleEvent(state, null);
        }
    }
    
}
