/*
 * Reads a rack PDU's real-time data over SNMP in stages and builds one PduRealTimeInfo for the
 * caller. Each response arrives in onResponse, which branches on context.action, matches each
 * binding by OID prefix and writes the values into the power field and the phaseInfo and
 * outletInfo arrays. It then calls sendNextCommand, which asks the shared BatchSnmpCommand for the
 * next batch or moves on to the next stage. The outlet stages write into arrays that
 * initRealTimeInfo creates during GETDEVICEDATA, so that stage has to run first. Errors go to the
 * caller's handler and end the chain; GETPOWER is a single request that reports only total power.
 */
package evrozo.meterByOutletRack;

import evrozo.ApcConfig;
import evrozo.ApcPduNodeMgmt;
import evrozo.CallbackContext;
import evrozo.Operation;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PduOutletInfo;
import com.intel.dcm.intf.plugin.helpers.PduPhaseInfo;
import com.intel.dcm.intf.plugin.helpers.PduRealTimeInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.util.Date;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class MeterByOutletGetDataCallback implements SnmpGetResponseListener {

    /**
     * Total device power in internal units: the raw reading times PowerInternalFactor, so a raw 12
     * becomes 12 × PowerInternalFactor. It is later passed to PduRealTimeInfo together with
     * PowerExternalFactor.
     */
    int power;
    /**
     * One entry per phase; a binding whose OID ends in sub-identifier n is stored at n - 1.
     */
    PduPhaseInfo[] phaseInfo;
    /**
     * One entry per outlet, sized from node.outletNumber; the outlet stages fill it by the same n
     * - 1 rule.
     */
    PduOutletInfo[] outletInfo;
    /**
     * Shared batch cursor: indexEqualSize tells whether the current stage has used up its batches,
     * and getSnmpCommand builds the next request for an action.
     */
    BatchSnmpCommand bsc;

    public MeterByOutletGetDataCallback(BatchSnmpCommand bsc)
    {
        this.bsc = bsc;
    }

    @Override
    public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
        // The context placed in userObj carries the caller's handler, the node and the stage being
        // read; sendNextCommand updates its action.
        CallbackContext context = (CallbackContext)ctx.userObj;
        NodeCommEventHandler nceh = context.callerCallback;
        ApcPduNodeMgmt node = context.node;

        // A timeout becomes a PluginCommunicationException and any other transport error becomes a
        // PluginOperationFailedException. In both cases no further request is sent, so the read
        // stops here.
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
        // An SNMP error status or index fails the read, as does a node with zero phases; that
        // check applies to every stage, GETPOWER included.
        if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0 || node.phaseNumber == 0) {
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
            return;
        }
        int index = 0;
        switch(context.action)
        {
            case GETDEVICEDATA:
                // Creates the arrays from the node's counts before parsing, because the outlet
                // stages index into them.
                initRealTimeInfo(node.phaseNumber,node.outletNumber);
                try {
                    for (int i = 0; i < response.getVariableNumber(); ++i) {
                        VariableBinding vb = response.getVariable(i);
                        // The phase is taken from the last OID sub-identifier: an OID ending in .2
                        // fills phaseInfo[1]. The finally block sends the next command even if
                        // parsing throws, and the exception still leaves onResponse.
                        if (vb.getOid().startsWith(new OID(ApcMeterByOutletConfig.PhaseCurrentOID))) {
                            int[] tmpOidArray = vb.getOid().toIntArray();
                            index = tmpOidArray[tmpOidArray.length - 1] - 1;
                            phaseInfo[index].load = vb.getVariable().toInt();
                        } else if (vb.getOid().startsWith(new OID(ApcMeterByOutletConfig.PowerOID))) {
                            power = vb.getVariable().toInt();
                            // Scales the reading into the internal units that sendData passes on
                            // with PowerExternalFactor.
                            power = power * ApcMeterByOutletConfig.PowerInternalFactor;
                        } else if (vb.getOid().startsWith(new OID(ApcMeterByOutletConfig.PhaseVoltageOID))) {
                            int[] tmpOidArray = vb.getOid().toIntArray();
                            index = tmpOidArray[tmpOidArray.length - 1] - 1;
                            phaseInfo[index].voltage = vb.getVariable().toInt();
                        }
                    }
                }
                finally {
                    sendNextCommand(context);
                }
                break;
            case GETOUTLETSTATE:
                try {
                    for (int i = 0; i < response.getVariableNumber(); i++) {
                        VariableBinding vb = response.getVariable(i);
                        if (vb.getOid().startsWith(new OID(ApcMeterByOutletConfig.OutletStateOID))) {
                            int[] tmpOidArray = vb.getOid().toIntArray();
                            index = tmpOidArray[tmpOidArray.length - 1] - 1;
                            int stateNumber = vb.getVariable().toInt();
                            // Values other than ON_STATE and OFF_STATE leave the outlet's state
                            // untouched.
                            if (stateNumber == ApcMeterByOutletConfig.ON_STATE)
                                outletInfo[index].state = "On";
                            else if (stateNumber == ApcMeterByOutletConfig.OFF_STATE)
                                outletInfo[index].state = "Off";
                        }
                    }
                }
                finally{
                    sendNextCommand(context);
                }
                break;
            case GETOUTLETCURRENT:

                try {
                    for (int i = 0; i < response.getVariableNumber(); i++) {
                        VariableBinding vb = response.getVariable(i);
                        if (vb.getOid().startsWith(new OID(ApcMeterByOutletConfig.OutletCurrentOID))) {
                            int[] tmpOidArray = vb.getOid().toIntArray();
                            index = tmpOidArray[tmpOidArray.length - 1] - 1;
                            // Outlet current goes into load; it shares loadUnitDivisor with the
                            // phase loads.
                            outletInfo[index].load = vb.getVariable().toInt();
                        }
                    }
                }
                finally{
                    sendNextCommand(context);
                }
                break;
            case GETOUTLETPOWER:

                try {
                    for (int i = 0; i < response.getVariableNumber(); i++) {
                        VariableBinding vb = response.getVariable(i);
                        if (vb.getOid().startsWith(new OID(ApcMeterByOutletConfig.OutletPowerOID))) {
                            int[] tmpOidArray = vb.getOid().toIntArray();
                            index = tmpOidArray[tmpOidArray.length - 1] - 1;
                            outletInfo[index].power = vb.getVariable().toInt();
                        }
                    }
                }
                finally{
                    sendNextCommand(context);
                }
                break;
            case GETPOWER:
                // Stays NO_VALUE when the response holds no bindings. With several PowerOID
                // bindings the last one wins.
                int devicePower = ApcConfig.NO_VALUE;
                for (int i = 0; i < response.getVariableNumber(); ++i) {
                    VariableBinding vb = response.getVariable(i);
                    // Any binding outside PowerOID fails the request, and no power value is
                    // reported.
                    if (!vb.getOid().startsWith(new OID(ApcMeterByOutletConfig.PowerOID)))
                    {
                        nceh.handleEvent(null, new PluginOperationFailedException("wrong OID"+vb.getOid().toString()+" is returned"));
                        return;

                    }
                    devicePower = vb.getVariable().toInt();
                    devicePower = devicePower * ApcMeterByOutletConfig.PowerInternalFactor;
                }
                InstantaneousPowerData instantPower = new InstantaneousPowerData();
                instantPower.data = devicePower;
                // GETPOWER never calls sendNextCommand; one response is the whole exchange.
                nceh.handleEvent(instantPower, null);
        }
    }

    /**
     * Until the batch index reaches its size, the same action is repeated for the next batch. At
     * the end, stages go DEVICEDATA, then OUTLETSTATE if switchable, then OUTLETCURRENT and
     * OUTLETPOWER if metered; the reading ends when neither stage is left.
     */
    private void sendNextCommand(CallbackContext context)
    {
        // While batches remain, the switch is skipped and the same action is requested again.
        if (bsc.indexEqualSize()) {
            switch (context.action) {
                case GETDEVICEDATA:
                    // Here break does not end the read: it falls through to getNext with the new
                    // action. A switchable node without metering goes DEVICEDATA, then
                    // OUTLETSTATE, then sendData.
                    if (context.node.outletSwitchCapability) {
                        context.action = Operation.GETOUTLETSTATE;
                        break;
                    }
                    else if (context.node.outletMeterCapability) {
                        context.action = Operation.GETOUTLETCURRENT;
                        break;
                    }
                    else
                    {
                        sendData(context);
                        return;
                    }
                case GETOUTLETSTATE:
                    if (context.node.outletMeterCapability) {
                        context.action = Operation.GETOUTLETCURRENT;
                        break;
                    }
                    else
                    {
                        sendData(context);
                        return;
                    }
                case GETOUTLETCURRENT:
                    // Current is always followed by power, since metering supplies both.
                    context.action=Operation.GETOUTLETPOWER;
                    break;
                case GETOUTLETPOWER:
                    sendData(context);
                    return;
            }
        }
        try {
            // Requests the next batch for the action, which may just have changed; the response
            // comes back to this same instance, so the fields keep collecting.
            context.node.snmp.getNext(bsc.getSnmpCommand(context.action), this, context);
        } catch (Exception e) {
            PluginLogger.trace(e.getMessage());
            // A failed send is logged and reported, and sendData is never reached.
            context.callerCallback.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
    }
    private void sendData(CallbackContext context)
    {
        // Packs the collected values, the node's outlet count and the current time into the
        // result.
        PduRealTimeInfo data = new PduRealTimeInfo(power,ApcMeterByOutletConfig.PowerExternalFactor, phaseInfo, context.node.outletNumber, outletInfo, new Date());
        context.callerCallback.handleEvent(data, null);
    }
    private void initRealTimeInfo(int phaseNumber,int outletNumber)
    {
        // Negative counts become 0 and give empty arrays rather than an exception.
        phaseNumber = Math.max(0, phaseNumber);
        outletNumber = Math.max(0,outletNumber);
        phaseInfo = new PduPhaseInfo[phaseNumber];
        for (int i = 0; i < phaseNumber; i++) {
            phaseInfo[i] = new PduPhaseInfo();
            phaseInfo[i].loadUnitDivisor = ApcConfig.loadUnitDivisor;
            phaseInfo[i].voltageUnitDivisor = ApcConfig.voltageUnitDivisor;
        }
        outletInfo = new  PduOutletInfo[outletNumber];
        for(int i=0;i<outletNumber;i++)
        {
            outletInfo[i] = new PduOutletInfo();
            // Outlet numbers are 1-based, matching the OID sub-identifier that the parsers turn
            // into index + 1.
            outletInfo[i].index = i+1;
            outletInfo[i].loadUnitDivisor = ApcConfig.loadUnitDivisor;
            outletInfo[i].voltageUnitDivisor = ApcConfig.voltageUnitDivisor;
        }
    }
}
