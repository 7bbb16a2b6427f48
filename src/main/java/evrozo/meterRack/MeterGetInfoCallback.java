/*
 * Builds a NodeSysInfo from the response to the system-info request and sends it to the caller.
 * The model, firmware, MAC address, outlet count and rating are picked out of the returned
 * bindings by OID prefix. Transport and SNMP errors are reported instead of info.
 */
package evrozo.meterRack;

import evrozo.ApcConfig;
import evrozo.CallbackContext;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class MeterGetInfoCallback implements SnmpGetResponseListener{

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
        NodeSysInfo info = new NodeSysInfo();
        String tempaddr = null;


        try {
            for (int i = 0; i < response.getVariableNumber(); i++) {
                VariableBinding vb = response.getVariable(i);

                // These are separate if statements, not else-if, so each binding is checked
                // against every prefix.
                if (vb.getOid().startsWith(new OID(ApcMeterConfig.ModelOID))) {
                    info.nodeDesc = vb.getVariable().toString();
                    info.deviceType = "PDU";
                    info.deviceModel = "APC "+ info.nodeDesc +" PDU";

                } if (vb.getOid().startsWith(new OID(ApcMeterConfig.FirmwareVersionOID))) {
                    info.nodeFirmwareVer = vb.getVariable().toString();

                } if (vb.getOid().startsWith(new OID(ApcConfig.IfPhysAddress1)) && !vb.getVariable().toString().toUpperCase().equals("")) {
                        tempaddr = vb.getVariable().toString().toUpperCase();

                }if (vb.getOid().startsWith(new OID(ApcConfig.IfPhysAddress2)) && !vb.getVariable().toString().toUpperCase().equals("")) {
                        tempaddr = vb.getVariable().toString().toUpperCase();

                }if (vb.getOid().startsWith(new OID(ApcMeterConfig.OutletNumber))) {

                        info.outletNumber = vb.getVariable().toInt();

                }if (vb.getOid().startsWith(new OID(ApcMeterConfig.PduRating))) {

                    info.pduRating = vb.getVariable().toInt();

                }

            }
            // The same address serves as both MAC and platform id, and both stay null if no
            // address was found.
            info.nodeMacAddress = tempaddr;
            info.nodePlatformId = tempaddr;

        }finally{
            // The info is sent even when parsing throws, possibly half filled, and the exception
            // still propagates afterwards.
            nceh.handleEvent(info, null);
        }


    }

}
