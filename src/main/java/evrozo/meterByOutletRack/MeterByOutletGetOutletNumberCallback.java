/*
 * Reads the switched outlet count from a single SNMP response, stores it on the node and reports
 * it to the caller's handler. Transport and SNMP errors are reported as exceptions and nothing is
 * stored.
 */
package evrozo.meterByOutletRack;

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

public class MeterByOutletGetOutletNumberCallback implements SnmpGetResponseListener {
    /**
     * Kept on the instance: if the first binding does not match, the reported value is whatever
     * num already holds, 0 on a fresh instance, and node.outletNumber is left unchanged.
     */
    int num=0;
    @Override
    public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
        CallbackContext context = (CallbackContext)ctx.userObj;
        NodeCommEventHandler nceh = context.callerCallback;
        ApcPduNodeMgmt node = context.node;

        if (ctx.error != null)
        {
            if (ctx.error instanceof SnmpCommunicationException)
            {
                SnmpCommunicationException e = (SnmpCommunicationException)ctx.error;
                if (e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT)
                {
                    nceh.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
                    return;
                }
            }
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + ctx.error.getMessage()));
            return;
        }
        if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0)
        {
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
            return;
        }

        try {
            // Only the first binding is read; any others are ignored.
            VariableBinding vb = response.getVariable(0);
            if (vb.getOid().startsWith(new OID(ApcMeterByOutletConfig.OutletSwitchNumberOID))) {
                num = vb.getVariable().toInt();
                node.outletNumber = num;
            }
        }
        finally {
            // Reports num even if reading the binding throws.
            nceh.handleEvent(num,null);
        }
    }
}
