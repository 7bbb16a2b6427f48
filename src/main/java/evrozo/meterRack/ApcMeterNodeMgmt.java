/*
 * Issues SNMP requests for a metered APC PDU, each paired with a response callback that later
 * reports to the caller's NodeCommEventHandler. Every method builds one batch of OIDs and hands it
 * to the shared session with the CallbackContext, which carries the caller, the node and the
 * action. Real-time data needs the node's phase and outlet counts, so the first call probes them
 * through internalGetDeviceInfo. InternalGetDeviceInfoCallback stores the counts and then calls
 * getCurrentPduData. A failure while sending is reported to the caller at once as a
 * PluginOperationFailedException.
 */
package evrozo.meterRack;

import evrozo.ApcConfig;
import evrozo.ApcModelExtendInterface;
import evrozo.ApcPduNodeMgmt;
import evrozo.CallbackContext;
import evrozo.SnmpSession;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

public class ApcMeterNodeMgmt implements ApcModelExtendInterface {

    /**
     * Session shared by every request this object sends; it is set once in the constructor.
     */
    SnmpSession snmp;
    
    public ApcMeterNodeMgmt(SnmpSession session) {
        snmp = session;
    }
    
    @Override
    public void getNodeSysInfo(NodeCommEventHandler nceh, CallbackContext context) throws PluginIllegalArgumentException {

        try {
            // MeterGetInfoCallback finds each returned value by OID prefix, not by position, so
            // the order of this batch does not matter to it.
            int [][] getInfoOid = {ApcMeterConfig.ModelOID, 
                 ApcMeterConfig.FirmwareVersionOID,
                 ApcMeterConfig.OutletNumber,
                 ApcMeterConfig.PduRating,
                 ApcConfig.IfPhysAddress,ApcConfig.IfPhysAddress1};
            snmp.getNext(getInfoOid, new MeterGetInfoCallback(), context);
        } catch (Exception e) {
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }

    }

    @Override
    public void getOutletNumber(NodeCommEventHandler nceh, CallbackContext context) throws PluginIllegalArgumentException {
        
        try {
            snmp.getNext(ApcMeterConfig.OutletNumber, new MeterGetOutletNumberCallback(), context);
        } catch (Exception e) {
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
        
    }

    @Override
    public void getOutletState(int outletNumber, NodeCommEventHandler nceh, CallbackContext context) throws PluginIllegalArgumentException {

        int outletStateLength=ApcMeterConfig.OutletFirstState.length;
        // outletNumber must be at least 1. With 0, the store into row 0 throws before the try
        // block, and a negative count fails at allocation.
        int [][] Outlet =  new int[outletNumber][outletStateLength];
        // Row 0 is the shared constant array itself. Only the rows after it are clones, which get
        // the outlet position added to the last component.
        Outlet[0]=ApcMeterConfig.OutletFirstState;

        for(int i=1;i<outletNumber;i++){
            Outlet[i]=Outlet[0].clone();
            Outlet[i][outletStateLength-1] += i;

        }

        try {
            snmp.getNext(Outlet, new MeterGetOutletStateCallback(), context);
        } catch (Exception e) {
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
        
    }

    @Override
    public void getNodeInstantaneousPowerData(NodeCommEventHandler nceh, CallbackContext context) throws PluginIllegalArgumentException {

        try {
            snmp.getNext(new int[][]{ApcMeterConfig.PowerOID, ApcMeterConfig.PowerFactor}, new MeterGetDataCallback(), context);
        } catch (Exception e) {
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
        
    }

    @Override
    public void getRealTimePduData(NodeCommEventHandler nceh, CallbackContext context) throws PluginIllegalArgumentException, PluginInitializationException {
        
        ApcPduNodeMgmt node = context.node;
        // Both counts must be known to size the request in getCurrentPduData. Otherwise the probe
        // runs first, and its callback continues with getCurrentPduData when the action is
        // GETDEVICEDATA.
        if (node.phaseNumber != ApcConfig.NO_VALUE && node.outletNumber != ApcConfig.NO_VALUE) {
            getCurrentPduData(nceh, context);
        } else { // phase number or outlet number is not set, need to get it first        
            internalGetDeviceInfo(nceh, context);
        }
        
    }

    @Override
    public void getCurrentPduData(NodeCommEventHandler nceh, CallbackContext context) {

        ApcPduNodeMgmt node = context.node;
        // The three fixed slots hold voltage, power and power factor. For example, 8 switchable
        // outlets and 1 phase give 12 rows: 0 to 7 are outlet states, 8 is the phase current, 9
        // voltage, 10 power and 11 power factor.
        int totalLength = 0;
        if (node.outletSwitchCapability) {
            totalLength = node.outletNumber + node.phaseNumber + 3;
        } else {
            totalLength = node.phaseNumber + 3;
        }
        int currentLength = ApcMeterConfig.PhaseCurrentFirstOID.length;
        int[][] powerInfo = new int[totalLength][];

        int index = 0;

        try {
            // Outlet states are requested only when the device has reported outlet switch support.
            // Otherwise the batch is phase currents plus the three fixed OIDs.
            if (node.outletSwitchCapability) {
                int outletStateLength = ApcMeterConfig.OutletFirstState.length;
                for (int i = 0; i < node.outletNumber; i++) {
                    powerInfo[index] = ApcMeterConfig.OutletFirstState.clone();
                    powerInfo[index][outletStateLength - 1] += i;
                    index++;
                }
            }
            for (int i = 0; i < node.phaseNumber; i++) {
                powerInfo[index] = ApcMeterConfig.PhaseCurrentFirstOID.clone();
                powerInfo[index][currentLength - 1] += i;
                index++;
            }

            powerInfo[index++] = ApcMeterConfig.VoltageOID;
            // After the voltage store, index equals totalLength - 2. So power lands second to
            // last, and the power factor fills the final slot.
            powerInfo[index] = ApcMeterConfig.PowerOID;
            powerInfo[totalLength - 1] = ApcMeterConfig.PowerFactor;

            snmp.getNext(powerInfo, new MeterGetDataCallback(), context);

        } catch (Exception e) {
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
    }

    @Override
    public void internalGetDeviceInfo(NodeCommEventHandler nceh, CallbackContext context) {

        try {
            // The response sets phaseNumber, outletSwitchCapability and outletNumber on the node.
            // Those three fields drive the sizing in getCurrentPduData.
            snmp.getNext(new int[][]{ApcMeterConfig.PhaseNumberOID, ApcMeterConfig.OutletSwitchSupportOID, ApcMeterConfig.OutletNumber}, new InternalGetDeviceInfoCallback(), context);
        } catch (Exception e) {
            PluginLogger.trace(e.getMessage());
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }

    }
}
