/*
 * Carries out the model-specific operations for a meter-by-outlet PDU. Each operation sends an
 * asynchronous get-next on the node's SNMP session and leaves the rest of the work to a response
 * listener. Outlet-state and data requests are built by a new BatchSnmpCommand on each call, and
 * that command object is passed to the listener. getRealTimePduData first discovers the phase and
 * outlet counts through internalGetDeviceInfo when either count is unknown. Failures raised while
 * sending are reported to the handler as PluginOperationFailedException instead of being thrown.
 */
package evrozo.meterByOutletRack;

import evrozo.ApcConfig;
import evrozo.ApcModelExtendInterface;
import evrozo.ApcPduNodeMgmt;
import evrozo.CallbackContext;
import evrozo.Operation;
import evrozo.SnmpSession;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

public class ApcMeterByOutletNodeMgmt implements ApcModelExtendInterface {
	SnmpSession snmp;
	ApcPduNodeMgmt node;

	public ApcMeterByOutletNodeMgmt(ApcPduNodeMgmt node) {
		// The session reference is copied once, at construction, so a later reassignment of
		// node.snmp is not seen here.
		this.snmp = node.snmp;
		this.node = node;
	}
	@Override
	public void getNodeSysInfo(NodeCommEventHandler nceh, CallbackContext context) throws PluginIllegalArgumentException {
		try{
		// One get-next covering six prefixes; the response holds the next instance under each one.
		snmp.getNext(new int[][] { ApcMeterByOutletConfig.ModelOID,
				ApcMeterByOutletConfig.FirmwareVersionOID, ApcMeterByOutletConfig.OutletMeterNumberOID, 
				ApcMeterByOutletConfig.PduRating, ApcConfig.IfPhysAddress, ApcConfig.IfPhysAddress1 },
				new MeterByOutletGetInfoCallback(), context);
		}catch (Exception e) {
			// Only failures raised while sending land here, such as the stopped-session exception;
			// errors in the response are handled by the callback.
			nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		}
	}

	@Override
	public void getOutletNumber(NodeCommEventHandler nceh, CallbackContext context) throws PluginIllegalArgumentException {
		try{
		this.snmp.getNext(
				ApcMeterByOutletConfig.OutletSwitchNumberOID, new MeterByOutletGetOutletNumberCallback(), context);
		}catch (Exception e) {
			nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		}
	}

	@Override
	public void getOutletState(int outletNumber, NodeCommEventHandler nceh,  CallbackContext context) throws PluginIllegalArgumentException {
		try{
		// A fresh command object on each call, so paging starts at packet 0. For example, with 14
		// outlets this request covers outlets 0 to 5.
		BatchSnmpCommand getOutletStateCommand =  new BatchSnmpCommand(node);
		snmp.getNext(getOutletStateCommand.getSnmpCommand(Operation.GETOUTLETSTATE), new MeterByOutletGetOutletStateCallback(getOutletStateCommand),  context);
		}catch (Exception e) {
			nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		}

	}
	@Override
	public void getNodeInstantaneousPowerData(NodeCommEventHandler nceh, CallbackContext context)
			throws PluginIllegalArgumentException {
		try{
		BatchSnmpCommand getDataCommand =  new BatchSnmpCommand(node);
		snmp.getNext(getDataCommand.getSnmpCommand(Operation.GETPOWER), new MeterByOutletGetDataCallback(getDataCommand), context);
		}catch (Exception e) {
			nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		}
	}
	@Override
	public void getRealTimePduData(NodeCommEventHandler nceh, CallbackContext context)
			throws PluginIllegalArgumentException, PluginInitializationException {
		// The count check uses the context's node, while the requests go through this object's
		// node and session.
		ApcPduNodeMgmt node = context.node;
		// NO_VALUE in either count triggers discovery first. Its callback continues with
		// getCurrentPduData only when context.action is GETDEVICEDATA.
		if (node.phaseNumber == ApcConfig.NO_VALUE ||  node.outletNumber == ApcConfig.NO_VALUE) {
			internalGetDeviceInfo(nceh, context);
			return;
		}
		
		getCurrentPduData(nceh, context);
	}
	@Override
	public void getCurrentPduData(NodeCommEventHandler nceh, CallbackContext context) {
		try{
		// The command size follows node.phaseNumber: with 3 phases it requests 3 currents, 3
		// voltages and the total power, 7 OIDs in all.
		BatchSnmpCommand getDataCommand =  new BatchSnmpCommand(node);
		snmp.getNext(getDataCommand.getSnmpCommand(Operation.GETDEVICEDATA), new MeterByOutletGetDataCallback(getDataCommand), 
				context);
		}catch (Exception e) {
			nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		}
	}
	@Override
	public void internalGetDeviceInfo(NodeCommEventHandler nceh, CallbackContext context) {
		try {
		// Discovers the phase count, the switched-outlet count and the metered-outlet count in one
		// request; the callback stores them on the node.
		snmp.getNext(new int[][] { ApcMeterByOutletConfig.PhaseNumberOID,  ApcMeterByOutletConfig.OutletSwitchNumberOID, 
				ApcMeterByOutletConfig.OutletMeterNumberOID }, new InternalGetDeviceInfoCallback(), context);
		}
		catch (Exception e) {
			PluginLogger.trace(e.getMessage());
			nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		}
	}

	

}
