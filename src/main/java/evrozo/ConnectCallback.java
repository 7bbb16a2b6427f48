/*
 * Handles the first reply on a connection and picks the model-specific handler for the node. A
 * transport timeout becomes a communication exception, while other transport errors and SNMP error
 * replies become operation failures. It then scans the returned bindings for an OID under either
 * model's ModelOID. The first match sets the node's model name, type and modelExtendMgmt, and
 * passes the same handler and context to that handler's internalGetDeviceInfo, which continues the
 * connection.
 */
package evrozo;

import evrozo.meterByOutletRack.ApcMeterByOutletConfig;
import evrozo.meterByOutletRack.ApcMeterByOutletNodeMgmt;
import evrozo.meterRack.ApcMeterConfig;
import evrozo.meterRack.ApcMeterNodeMgmt;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class ConnectCallback implements SnmpGetResponseListener {
    
    public ConnectCallback ( ) {
    }
    @Override
    public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
        
        CallbackContext context = (CallbackContext) ctx.userObj;
        NodeCommEventHandler nceh = context.callerCallback;
        ApcPduNodeMgmt node = context.node;
        
        if (ctx.error != null) {
            // Only a timeout becomes PluginCommunicationException, so the caller can tell an
            // unreachable device from a failed request. Other SnmpCommunicationException reasons
            // fall through to the generic failure below.
            if ( ctx.error instanceof SnmpCommunicationException) {
                SnmpCommunicationException e = (SnmpCommunicationException) ctx.error;
                if ( e.getReason( ) == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT) {
                    nceh.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
                    return;
                }
            }
            
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + ctx.error.getMessage()));
            return;
        } else if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorText()));
            return;
        }
        
        // The model OID in the response decides which model handler is used
        for (int i = 0; i < response.getVariableNumber(); i++) {
            VariableBinding vb = response.getVariable(i);
            // The by-outlet prefix is tested before the plain meter prefix for each binding, so a
            // binding that matches both is treated as a by-outlet model.
            if (vb.getOid().startsWith(new OID(ApcMeterByOutletConfig.ModelOID))) {
                node.modelName = vb.getVariable().toString();
                node.modelType = ModelType.METER_BY_OUTLET_RACK_PDU;
                // The by-outlet handler is given the whole node, while the meter handler below
                // gets only node.snmp.
                node.modelExtendMgmt = new ApcMeterByOutletNodeMgmt(node);
                node.modelExtendMgmt.internalGetDeviceInfo(nceh, context);
                return;
            } else if (vb.getOid().startsWith(new OID(ApcMeterConfig.ModelOID))) {
                node.modelName = vb.getVariable().toString();
                node.modelType = ModelType.METER_RACK_PDU;
                node.modelExtendMgmt = new ApcMeterNodeMgmt(node.snmp);
                node.modelExtendMgmt.internalGetDeviceInfo(nceh, context);
                return;
            }
        }
        
        // Reached when no binding matches either prefix, including when the response has no
        // bindings at all.
        nceh.handleEvent(null, new PluginOperationFailedException("wrong OID is returned"));
    }

    
}
