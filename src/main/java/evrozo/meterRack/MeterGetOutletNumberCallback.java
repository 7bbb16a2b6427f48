/*
 * Reads the outlet count from the response to an outlet-count request, stores it on the node and
 * reports it to the caller. Transport and SNMP errors are reported instead of a count.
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

public class MeterGetOutletNumberCallback implements SnmpGetResponseListener{

    /**
     * This holds the last count read by this instance. ApcMeterNodeMgmt creates a new instance per
     * request, so a response without a matching binding reports 0.
     */
    int num = 0;

    @Override
    /**
     * Implementation of a callback for a GET request for APC Power Distribution Units
     *
     * @param response Response for AsyncRequest
     * @param ctx Request transmission context
     */
    public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
        CallbackContext context = (CallbackContext) ctx.userObj;
        NodeCommEventHandler nceh = context.callerCallback;
        ApcPduNodeMgmt node = context.node;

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

        if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
            return;
        }


        try {
            // Only the first binding is examined, and any others are ignored.
            VariableBinding vb = response.getVariable(0);

            // The node is updated only when the binding's OID matches; otherwise node.outletNumber
            // keeps its old value.
            if (vb.getOid().startsWith(new OID(ApcMeterConfig.OutletNumber))) {
                num = vb.getVariable().toInt();
                node.outletNumber = num;
            }

        }finally{
            // The count is sent even if reading the binding throws. The exception then still
            // propagates.
            nceh.handleEvent(num, null);
        }


    }

}
