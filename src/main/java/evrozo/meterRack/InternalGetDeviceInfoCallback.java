/*
 * Handles the probe for phase count, outlet switch support and outlet count, and writes the
 * results onto the node in the callback context. The context's action decides what follows.
 * GETDEVICEDATA chains into the node's getCurrentPduData to fetch the actual data, and CONNECT
 * reports success to the caller. Transport and SNMP errors are reported to the caller and stop the
 * chain.
 */
package evrozo.meterRack;

import evrozo.ApcPduNodeMgmt;
import evrozo.CallbackContext;
import evrozo.Operation;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class InternalGetDeviceInfoCallback implements SnmpGetResponseListener{

    @Override
    public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
        
        CallbackContext context = (CallbackContext)ctx.userObj;
        NodeCommEventHandler nceh = context.callerCallback;
        ApcPduNodeMgmt node = context.node;


        // Only a timeout becomes a PluginCommunicationException; any other transport error becomes
        // a PluginOperationFailedException.
        if (ctx.error != null) {
            if (ctx.error instanceof SnmpCommunicationException) {
                SnmpCommunicationException e = (SnmpCommunicationException) ctx.error;
                if (e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT) {
                    nceh.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
                    return;
                }
            }
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + ctx.error.getMessage()));
            return;
        }


        // A non-zero SNMP error status or index rejects the whole response, so no node field is
        // changed.
        if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
            return;
        }
        for (int i = 0; i < response.getVariableNumber(); i++) {
            VariableBinding vb = response.getVariable(i);
            // Bindings are matched by OID prefix, so a returned OID that extends the requested one
            // still counts.
            if (vb.getOid().startsWith(new OID(ApcMeterConfig.PhaseNumberOID))) {
                int phases = vb.getVariable().toInt();
                // A negative phase count is ignored, and the node keeps its previous value.
                if (phases >= 0) {
                    node.phaseNumber = phases;
                }
            } else if (vb.getOid().startsWith(new OID(ApcMeterConfig.OutletSwitchSupportOID))) {
                // Any binding under this prefix turns switching on; nothing in this method turns
                // it back off.
                node.outletSwitchCapability = true;
            } else if (vb.getOid().startsWith(new OID(ApcMeterConfig.OutletNumber))) {
                // a meter may report 0 for the outlet number; keep the previous value then
                int temp= vb.getVariable().toInt();
                if(temp>0){
                    node.outletNumber = temp;
                }
            }
        }

        if(context.action == Operation.GETDEVICEDATA){
            try {
                // Exceptions from the chained request are only traced. In that case the caller
                // receives no event from this callback.
                node.modelExtendMgmt.getCurrentPduData(nceh,context);
            } catch (Exception e) {
                PluginLogger.trace(e.getMessage());
            }
        }else if(context.action == Operation.CONNECT){
            // Other actions emit no event here.
            nceh.handleEvent(true,null);
        }        
    }
}
