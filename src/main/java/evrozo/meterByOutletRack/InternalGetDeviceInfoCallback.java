/*
 * Handles the response to the count-discovery request, stores the phase and outlet counts on the
 * context's node, and then continues the caller's operation. Transport timeouts are reported as
 * PluginCommunicationException, and other errors as PluginOperationFailedException; every error
 * path returns before the node is touched. On success it matches each returned binding by OID
 * prefix. It then chains to getCurrentPduData for GETDEVICEDATA or reports true for CONNECT.
 */
package evrozo.meterByOutletRack;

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

public class InternalGetDeviceInfoCallback implements SnmpGetResponseListener {

	@Override
	public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {

		// The request was sent with a CallbackContext as its user object, which supplies the
		// handler, the node and the pending action.
		CallbackContext context = (CallbackContext) ctx.userObj;
		NodeCommEventHandler nceh = context.callerCallback;
		ApcPduNodeMgmt node = context.node;
		if (ctx.error != null){
			if (ctx.error instanceof SnmpCommunicationException) {
				SnmpCommunicationException e = (SnmpCommunicationException) ctx.error;
				if (e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT) {
					nceh.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
				}
				else {
					nceh.handleEvent(null, new PluginOperationFailedException("Response error:"+ctx.error.getMessage()));
				}
			}
			else{
				nceh.handleEvent(null, new PluginOperationFailedException("Response error:"+ctx.error.getMessage()));
			}
			return;
		}
		
		// Any non-zero error status or index rejects the whole response, and the node is left unchanged.
		if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0 ){
			nceh.handleEvent(null, new PluginOperationFailedException("Response error:"+ response.getErrorStatus()));
			return;
		}		
		// Get-next returns the instance that follows each requested prefix, so bindings are
		// matched by prefix; a binding matching none of the three is ignored.
		for (int i = 0; i < response.getVariableNumber(); i++) {
			VariableBinding vb = response.getVariable(i);	
			if (vb.getOid().startsWith(
					new OID(ApcMeterByOutletConfig.PhaseNumberOID))) {
				node.phaseNumber = vb.getVariable().toInt();
			} else if (vb.getOid().startsWith(
					new OID(ApcMeterByOutletConfig.OutletSwitchNumberOID))) {	
				int temp = vb.getVariable().toInt();
				// A zero count leaves outletNumber and the capability flag unchanged. outletNumber
				// keeps the larger of the stored and reported counts, so 24 switched and 0 metered
				// gives 24 with switch capability only.
				if (temp != 0){
					if (node.outletNumber < temp){
						node.outletNumber = temp;
					}
					node.outletSwitchCapability = true;
				}
			} else if (vb.getOid().startsWith(
					new OID(ApcMeterByOutletConfig.OutletMeterNumberOID))) {
				int temp = vb.getVariable().toInt();
				if (temp != 0){
					if (node.outletNumber < temp){
						node.outletNumber = temp;
					}
					node.outletMeterCapability = true;
				}
			}
		}
		
		// Exceptions from getCurrentPduData are only traced. Actions other than these two get no
		// handler event after success.
		if (context.action == Operation.GETDEVICEDATA) {	
			try {
				node.modelExtendMgmt.getCurrentPduData(nceh, context);
			} catch (Exception e) {
				PluginLogger.trace(e.getMessage());
			}
			
		} else if (context.action == Operation.CONNECT) {
			nceh.handleEvent(true, null);
		}
	}
}
