/*
 * Tests the trap-destination calls of ApcPduNodeMgmt: choosing a free trap-receiver slot, clearing
 * and recycling it, sending a test event, registering for events, and parsing error-number traps.
 * Each test reads the agent's stored value back through meterPdu.get to see what the node wrote.
 * Some tests restart meterPdu from an edited data file to change what the agent holds. The field
 * is reassigned each time so the @After in PduTestBase stops the latest agent.
 */
package evrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.net.InetAddress;

import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OctetString;

import standin.PduAgent;

public class EventJobsTest extends PduTestBase {
    private static final String SLOT_2 = "1.3.6.1.4.1.318.2.1.2.1.2.2";
    private static final IpAddress EMPTY = new IpAddress("0.0.0.0");

    /**
     * Returns the slot OID the node reports as its result; the node must be connected, or result()
     * rethrows the node's error.
     */
    private String setDestination(ApcPduNodeMgmt node) throws Exception {
        Events events = new Events();
        node.setNodeEventsDestinationAddress(events, InetAddress.getByName("127.0.0.1"));
        return (String) events.result();
    }

    @Test
    public void setNodeEventsDestinationAddressTakesTheFirstFreeSlot() throws Exception {
        ApcPduNodeMgmt node = connected(METER);
        Events events = new Events();
        node.disconnect(events);
        events.result();
        node.setNodeEventsDestinationAddress(events, InetAddress.getByName("127.0.0.1"));
        // While the node is disconnected the call must fail through the handler, and error()
        // consumes that answer before the node reconnects.
        events.error();
        node.connect(events);
        events.result();
        assertEquals(SLOT_2, setDestination(node));
        assertEquals(new IpAddress("127.0.0.1"), meterPdu.get(SLOT_2));
        meterPdu.stop();
        // The test expects SLOT_2 again even though the agent has just been stopped.
        assertEquals(SLOT_2, setDestination(node));

        meterPdu = start(METER, "stubs/pdu/meter-rack.mib", "ipaddress 0.0.0.0", "ipaddress 127.0.0.8");
        ApcPduNodeMgmt full = connected(METER);
        full.setNodeEventsDestinationAddress(events, InetAddress.getByName("127.0.0.1"));
        assertEquals("There is no free trap receive address available", events.error().getMessage());
        meterPdu.stop();
        // Back on the unedited data file SLOT_2 is free again, and the same node that failed finds
        // it.
        meterPdu = PduAgent.start(METER, "stubs/pdu/meter-rack.mib");
        assertEquals(SLOT_2, setDestination(full));
    }

    @Test
    public void clearAndRecycleEmptyTheSlot() throws Exception {
        ApcPduNodeMgmt node = connected(METER);
        Events events = new Events();
        // With no destination set yet, clearing and then recycling a null slot both succeed with a
        // null result instead of failing.
        node.clearNodeEventsDestinationAddress(events);
        assertNull(events.result());
        node.recycleNodeEventResource(events, null);
        assertNull(events.result());

        setDestination(node);
        node.clearNodeEventsDestinationAddress(events);
        assertNull(events.result());
        assertEquals(EMPTY, meterPdu.get(SLOT_2));

        String slot = setDestination(node);
        // A general-error answer to the clear leaves trapAddrOID at SLOT_2, so the recycle below
        // can still empty that slot.
        assertTrue(generalError(new ClearAddrCallback(), node) instanceof PluginOperationFailedException);
        assertEquals(SLOT_2, node.trapAddrOID);
        node.recycleNodeEventResource(events, slot);
        assertNull(events.result());
        assertEquals(EMPTY, meterPdu.get(SLOT_2));
    }

    @Test
    public void sendTestPlatformEventNeedsADestination() throws Exception {
        ApcPduNodeMgmt node = connected(METER);
        Events events = new Events();
        node.sendTestPlatformEvent(events);
        // Without a destination, the node refuses the test event through the handler with
        // PluginInitializationException.
        assertTrue(events.error() instanceof PluginInitializationException);

        setDestination(node);
        node.sendTestPlatformEvent(events);
        assertNull(events.result());
        // Sending the test event leaves the destination stored in SLOT_2 unchanged.
        assertEquals(new IpAddress("127.0.0.1"), meterPdu.get(SLOT_2));
        assertTrue(generalError(new SendTestCallback(), node) instanceof PluginOperationFailedException);
    }

    @Test
    public void registerOnEventsTakesLoadAndOutletEventsOnly() throws Exception {
        ApcPduNodeMgmt node = connected(METER);
        String slot = setDestination(node);
        NodeCapabilityType[] supported = {NodeCapabilityType.PDU_LOW_LOAD_EVENT, NodeCapabilityType.PDU_HIGH_LOAD_EVENT,
            NodeCapabilityType.PDU_OVERLOAD_EVENT, NodeCapabilityType.PDU_OUTLET_ON_EVENT, NodeCapabilityType.PDU_OUTLET_OFF_EVENT};
        Events events = new Events();
        node.registerOnEvents(events, supported);
        // Register and deregister both answer with the slot that setDestination returned.
        assertEquals(slot, events.result());
        node.deregisterOnEvents(events, supported);
        assertEquals(slot, events.result());
        try {
            // TEST_EVENT is refused by a thrown PluginIllegalArgumentException, not through the
            // handler.
            node.registerOnEvents(events, new NodeCapabilityType[] {NodeCapabilityType.TEST_EVENT});
            fail("test event registered");
        } catch (PluginIllegalArgumentException expected) {
        }
    }

    @Test
    public void errorNumberTrapsNameTheOutletFromThePdu() throws Exception {
        // These traps carry only two serial strings and an Integer32. The outlet names in the
        // expected messages ("Server 5", "Meter 3") are not in the trap, so the node has to read
        // them from the by-outlet agent it is connected to.
        ApcPduNodeMgmt node = connected(BY_OUTLET);
        OctetString serial = new OctetString("serial");
        PlatformEventData off = node.parsePlatformEvent(trap(6, 752, serial, serial, new Integer32(0x34810005)));
        assertEquals(NodeCapabilityType.PDU_OUTLET_OFF_EVENT, off.eventType);
        assertEquals("Outlet Index:5, Outlet Name:Server 5", off.message);

        PlatformEventData overload = node.parsePlatformEvent(trap(6, 750, serial, serial, new Integer32(0x34260003)));
        assertEquals(NodeCapabilityType.PDU_OUTLET_OVERLOAD, overload.eventType);
        assertEquals("Outlet Index:3, Outlet Name:Meter 3", overload.message);

        // Specific trap 754 with this value gives null, meaning the node yields no event for it.
        assertNull(node.parsePlatformEvent(trap(6, 754, serial, serial, new Integer32(0x34140001))));
    }
}
