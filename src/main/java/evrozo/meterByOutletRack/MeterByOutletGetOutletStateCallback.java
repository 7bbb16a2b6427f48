/*
 * Gathers the on/off state of every outlet over a series of getNext batches driven by a shared
 * BatchSnmpCommand, then reports the whole String array once. Each response fills state by outlet
 * index. The finally block then either requests the next GETOUTLETSTATE batch or, after the last
 * one, delivers the array. Transport and SNMP errors are reported and end the chain.
 */
package evrozo.meterByOutletRack;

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

public class MeterByOutletGetOutletStateCallback implements SnmpGetResponseListener {
    /**
     * One entry per outlet. Outlets that were never returned, or that report a state other than on
     * or off, stay null.
     */
    String[] state;
    BatchSnmpCommand bsc;

    public MeterByOutletGetOutletStateCallback(BatchSnmpCommand bsc)
    {
        this.bsc = bsc;
        // The array size is fixed here, so bsc must already know the device's outlet count.
        state = new String[bsc.getDeviceOutletNumber()];
    }

    @Override
    public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {

        CallbackContext context = (CallbackContext)ctx.userObj;
        NodeCommEventHandler nceh = context.callerCallback;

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
        if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
            return;
        }
        try {
            for (int i = 0; i < response.getVariableNumber(); i++) {
                VariableBinding vb = response.getVariable(i);
                if (vb.getOid().startsWith(new OID(ApcMeterByOutletConfig.OutletStateOID))) {
                    int[] tmpOidArray = vb.getOid().toIntArray();
                    // An OID ending in .5 fills state[4].
                    int index = tmpOidArray[tmpOidArray.length - 1] - 1;
                    int stateNumber = vb.getVariable().toInt();
                    if (stateNumber == ApcMeterByOutletConfig.ON_STATE)
                        state[index] = "On";
                    else if (stateNumber == ApcMeterByOutletConfig.OFF_STATE)
                        state[index] = "Off";
                }
            }
        }
        finally {
            // Sends the next batch until the index reaches its size and reports only after the
            // last one; a send failure is reported instead.
            if (!bsc.indexEqualSize()) {
                try {
                    context.node.snmp.getNext(bsc.getSnmpCommand(Operation.GETOUTLETSTATE), this, context);
                } catch (Exception e) {
                    PluginLogger.trace(e.getMessage());
                    nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
                }
            }
            else
            {
                    nceh.handleEvent(state,null);
            }
        }
    }
}
