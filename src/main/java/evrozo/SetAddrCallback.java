/*
 * Finds a free trap destination slot on the device, writes the node's trap address into it and
 * reports that slot's OID to the caller. One instance is driven through successive replies, and
 * node.trapAddrNumber, slotIndex and setCommand decide what each reply means, so an instance
 * serves only one sequence at a time. Every error path clears the node's trapAddr before it
 * reports the failure.
 */
package evrozo;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.VariableBinding;

/**
 * State machine on a single instance: read the slot count, walk the slots with getNext, set the
 * first empty one, then report its OID; a failure forgets the node's trap address.
 */
public class SetAddrCallback implements SnmpGetResponseListener {
    
    /**
     * Counts the slots already found occupied and is compared with trapAddrNumber to bound the
     * walk.
     */
    int slotIndex;
    boolean setCommand = false;
    @Override
    public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
        
        CallbackContext context = (CallbackContext) ctx.userObj;
        
        NodeCommEventHandler nceh = context.callerCallback;
        ApcPduNodeMgmt node = context.node;
        
        if (ctx.error != null) {
            node.trapAddr = null;
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + ctx.error.getMessage()));
            return;
        } else if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
            node.trapAddr = null;
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
            return;
        }
        // First response carries the number of trap address slots
        if ( node.trapAddrNumber == 0) {
            VariableBinding vb = response.getVariable( 0);
            node.trapAddrNumber = vb.getVariable( ).toInt( );
            try {
                // getNext on the base OID returns its first instance, which starts the walk at the
                // first slot.
                node.snmp.getNext( ApcConfig.DesAddrOID, this, context);
            } catch ( Exception e) {
                node.trapAddr = null;
                nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
                return;
            }
            slotIndex = 0;
            return;
        }
        
        // Walk the slots until an empty one is found, then write the trap address into it
        if ( ! setCommand) {
            // Example with 4 slots: the four getNext replies raise slotIndex from 0 to 4 when each
            // slot is occupied. The fifth reply then fails this test and reports that no address
            // is free.
            if ( slotIndex < node.trapAddrNumber) {
                VariableBinding vb = response.getVariable( 0);
                String address = vb.getVariable( ).toString( );
                if ( address.equals( ApcConfig.EmptyAddress)) {
                    // Reuses the OID from the getNext reply, so the set targets exactly the empty
                    // slot that was just read.
                    VariableBinding newVar = new VariableBinding( vb.getOid( ), new IpAddress( node.trapAddr));
                    try {
                        node.snmp.set( newVar, this, context);
                    } catch (Exception e) {
                        node.trapAddr = null;
                        nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
                        return;
                    }
                    
                    setCommand = true;
                    return;
                } else {
                    slotIndex ++;
                    try {
                        // Continues the walk from the current slot's OID to the next one.
                        node.snmp.getNext(vb.getOid().getValue(), this, context );
                    } catch (Exception e) {
                        node.trapAddr = null;
                        nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
                        return;
                    }
                    return;
                }
            } else {
                // No further request is sent here, so the sequence ends with this error.
                node.trapAddr = null;
                nceh.handleEvent(null, new PluginOperationFailedException( "There is no free trap receive address available"));
            }
        } else {
            // This is the reply to the set. Its first binding's OID becomes trapAddrOID, which
            // SendTestCallback writes back to and ClearAddrCallback later clears.
            VariableBinding vb = response.getVariable( 0);
            node.trapAddrOID = vb.getOid( ).toString( );
            nceh.handleEvent(node.trapAddrOID, null);
            return;
        }
        
    }
    
}
