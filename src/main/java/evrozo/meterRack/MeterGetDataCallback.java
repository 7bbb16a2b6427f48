/*
 * Turns the response to a data request into either full real-time PDU data or a single power
 * reading, chosen by the action in the callback context. For GETDEVICEDATA, phase and outlet
 * arrays are sized from the counts stored on the node. Each binding is then routed into them by
 * OID prefix and by the position in its last OID component. For GETPOWER, only power and power
 * factor are accepted, and the power is scaled by the factor. Transport and SNMP errors are
 * reported to the caller instead of data.
 */
package evrozo.meterRack;

import evrozo.ApcConfig;
import evrozo.ApcPduNodeMgmt;
import evrozo.CallbackContext;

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

public class MeterGetDataCallback implements SnmpGetResponseListener {

    /**
     * Implementation of a callback for a GET request for APC Meter PDUs
     *
     * @param response Response for AsyncRequest
     * @param ctx Request transmission context
     */
    @Override
    public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {

        CallbackContext context = (CallbackContext) ctx.userObj;
        NodeCommEventHandler nceh = context.callerCallback;
        ApcPduNodeMgmt node = context.node;
        // This stays at NO_VALUE when the response carries no power binding, and that value is
        // reported as is.
        int power=ApcConfig.NO_VALUE;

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

        switch (context.action) {
            case GETDEVICEDATA:

                // Negative counts are clamped to 0 so the array sizes are never negative.
                int phaseNumber = Math.max(node.phaseNumber, 0);
                int outletNumber = Math.max(node.outletNumber, 0);
                PduOutletInfo [] outletInfo = new PduOutletInfo[outletNumber];
                PduPhaseInfo[] phaseInfo = new PduPhaseInfo[phaseNumber];
                for (int i = 0; i < phaseInfo.length; i++){
                    phaseInfo[i] = new PduPhaseInfo();
                    phaseInfo[i].loadUnitDivisor=ApcConfig.loadUnitDivisor;
                    phaseInfo[i].voltageUnitDivisor=ApcConfig.voltageUnitDivisor;
                }
                for(int i = 0; i < outletInfo.length; i++) {
                    outletInfo[i] = new PduOutletInfo();
                    outletInfo[i].index = i+1;
                }
                // 1000 is assumed when the response has no power factor.
                int powerFactor = 1000;
                int index = 0;

                try{
                    for (int i = 0; i < response.getVariableNumber(); i++) {
                        VariableBinding vb = response.getVariable(i);
                        if (vb.getOid().startsWith(new OID(ApcMeterConfig.PhaseCurrentOID))) {
                            int [] tmpOidArray = vb.getOid().toIntArray();
                            // The last OID component is 1-based. A binding ending in 1 fills
                            // phaseInfo[0], and out-of-range positions are skipped.
                            index = tmpOidArray[tmpOidArray.length-1]-1;
                            if (index >= 0 && index < phaseInfo.length) {
                                phaseInfo[index].load = vb.getVariable().toInt();
                            }
                        } else if(vb.getOid().startsWith(new OID(ApcMeterConfig.PowerOID))) {
                            power = vb.getVariable().toInt();
                            // In this branch power is multiplied by 1000 and not divided by the
                            // factor. The GETPOWER branch instead divides by the factor.
                            power *=1000;
                        } else if(vb.getOid().startsWith(new OID(ApcMeterConfig.PowerFactor))) {
                            powerFactor = vb.getVariable().toInt();
                        } else if (vb.getOid().startsWith(new OID(ApcMeterConfig.VoltageOID)) && node.phaseNumber == 1){
                            phaseInfo[0].voltage = vb.getVariable().toInt();
                        }else if(vb.getOid().startsWith(new OID(ApcMeterConfig.OutletStateOID))){
                            int [] tmpOidArray = vb.getOid().toIntArray();
                            index = tmpOidArray[tmpOidArray.length-1]-1;
                            int stateNumber = vb.getVariable().toInt();
                            if (index < 0 || index >= outletInfo.length) {
                                continue;
                            }
                            // The same 1-based mapping applies: an outlet ending in 3 sets
                            // outletInfo[2]. A state code other than on or off leaves state unset.
                            if (stateNumber==ApcMeterConfig.ON_STATE ){
                                outletInfo[index].state="On";
                            }
                            else if(stateNumber==ApcMeterConfig.OFF_STATE){
                                outletInfo[index].state="Off";
                            }

                        }

                    }
                }finally{

                    // The data is sent even if the loop throws, and the exception still propagates
                    // afterwards. The count passed is node.outletNumber unclamped, while the array
                    // uses the clamped value.
                    PduRealTimeInfo data = new PduRealTimeInfo(power,powerFactor, phaseInfo,node.outletNumber,outletInfo,new Date());
                    nceh.handleEvent(data, null);
                }

                break;

            case GETPOWER:
                powerFactor = 1000; // default when no power factor is returned

                for (int i = 0; i < response.getVariableNumber(); i++) {
                    VariableBinding vb = response.getVariable(i);
                    if (vb.getOid().startsWith(new OID(ApcMeterConfig.PowerOID))) {
                        power = vb.getVariable().toInt();
                    } else if (vb.getOid().startsWith(new OID(ApcMeterConfig.PowerFactor))) {
                        powerFactor = vb.getVariable().toInt();
                    } else {
                        // In this branch any binding other than power or power factor fails the
                        // whole request with no data.
                        nceh.handleEvent(null, new PluginOperationFailedException("wrong OID" + vb.getOid().toString() + " is returned"));
                        return;
                    }
                }

                InstantaneousPowerData instantPower = new InstantaneousPowerData();

                // The power is divided by the factor over 1000. For example, 500 with factor 800
                // gives 500*1000/800 = 625. A factor of 0 or -1 leaves the power unscaled, which
                // avoids dividing by zero.
                if (powerFactor != 0 && powerFactor != -1){
                    power = power*1000/ powerFactor;
                }

                instantPower.data = power;
                nceh.handleEvent(instantPower, null);
                break;

            // Other actions send no event, so the caller gets no reply.
            default:
                break;
        }

    }

}
