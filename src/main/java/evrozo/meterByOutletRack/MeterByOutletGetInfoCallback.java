/*
 * Turns one SNMP response into a NodeSysInfo that gives the PDU's model, firmware, interface
 * address, outlet count and rating. Transport and SNMP errors are reported as in the other
 * callbacks. Otherwise each binding is matched by OID prefix, and the finally block hands info to
 * the caller even if parsing throws partway through.
 */
package evrozo.meterByOutletRack;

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

public class MeterByOutletGetInfoCallback implements SnmpGetResponseListener {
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
        if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0)
        {
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
            return;
        }
        // Fields whose OID is missing from the response keep NodeSysInfo's defaults.
        NodeSysInfo info = new NodeSysInfo();
        String tempaddr = null ;

        try {
            for (int i = 0; i < response.getVariableNumber(); i++) {
                VariableBinding vb = response.getVariable(i);
                if (vb.getOid().startsWith(new OID(ApcMeterByOutletConfig.ModelOID))) {
                    info.nodeDesc = vb.getVariable().toString();
                    info.deviceType = "PDU";
                    // A model string X gives deviceModel "APC X PDU", and deviceType is fixed to
                    // PDU.
                    info.deviceModel = "APC " + info.nodeDesc + " PDU";
                }
                if (vb.getOid().startsWith(new OID(ApcMeterByOutletConfig.FirmwareVersionOID)))
                    info.nodeFirmwareVer = vb.getVariable().toString();
                // Both interface address OIDs are checked. An empty value is skipped so it can't
                // overwrite one already found, and if both are non-empty the later binding wins.
                if (vb.getOid().startsWith(new OID(ApcConfig.IfPhysAddress1))) {
                    if (!vb.getVariable().toString().toUpperCase().equals(""))
                        tempaddr = vb.getVariable().toString().toUpperCase();
                }
                if (vb.getOid().startsWith(new OID(ApcConfig.IfPhysAddress2))) {
                    if (!vb.getVariable().toString().toUpperCase().equals(""))
                        tempaddr = vb.getVariable().toString().toUpperCase();
                }
                if (vb.getOid().startsWith(new OID(ApcMeterByOutletConfig.OutletMeterNumberOID))) {
                    info.outletNumber = vb.getVariable().toInt();
                }
                if (vb.getOid().startsWith(new OID(ApcMeterByOutletConfig.PduRating)))
                    info.pduRating = vb.getVariable().toInt();
            }
            // The same uppercased address serves as both MAC and platform id; both stay null if
            // neither interface returned one.
            info.nodeMacAddress = tempaddr;
            info.nodePlatformId = tempaddr;
        }
        finally {
            // The info is delivered as it stands, complete or partial, with no error object.
            nceh.handleEvent(info,null);
        }
    }
}
