/*
 * Checks the node calls against both local agents: METER, loaded from meter-rack.mib, and
 * BY_OUTLET, loaded from meter-by-outlet.mib. Each test connects a fresh node with connected(),
 * makes an asynchronous call, and reads its answer from an Events queue. One Events object is
 * reused across successive calls, so the tests rely on each call adding one answer. Failure paths
 * are driven by generalError for callbacks, by disconnectedBeforeTheAnswer for replies that arrive
 * after a disconnect, and by restarting an agent from an edited data file.
 */
package evrozo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.PduRealTimeInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import evrozo.meterRack.MeterGetOutletStateCallback;

import java.util.List;

import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.VariableBinding;

public class NodeJobsTest extends PduTestBase {

    @Test
    public void connectDetectsEachFamilyOverV1AndV3() throws Exception {
        // Over SNMPv1 with community public, the meter agent is detected as METER_RACK_PDU with
        // one phase and eight switchable outlets.
        ApcPduNodeMgmt meter = connected(METER);
        assertEquals(ModelType.METER_RACK_PDU, meter.modelType);
        assertEquals(1, meter.phaseNumber);
        assertEquals(8, meter.outletNumber);
        assertTrue(meter.outletSwitchCapability);

        // Runs the same detection over SNMPv3 with SHA authentication and AES privacy; connect
        // succeeds only if the by-outlet agent accepts this user and these passwords.
        ApcPduNodeMgmt byOutlet = node("SNMP_ADDRESS=" + BY_OUTLET, "SNMP_PROTOCOL=V3", "SNMP_USER=pduadmin",
                "SNMP_AUTHENTICATION_PROTOCOL=SHA", "SNMP_AUTHENTICATION_PASSWORD=authpass123",
                "SNMP_ENCRYPTION_PROTOCOL=AES", "SNMP_ENCRYPTION_PASSWORD=privpass123");
        Events events = new Events();
        byOutlet.connect(events);
        assertEquals(true, events.result());
        assertEquals(ModelType.METER_BY_OUTLET_RACK_PDU, byOutlet.modelType);
        assertEquals(1, byOutlet.phaseNumber);
        assertEquals(10, byOutlet.outletNumber);
        assertTrue(byOutlet.outletSwitchCapability && byOutlet.outletMeterCapability);
    }

    @Test
    public void connectFailsOnWrongCommunityAndCallsFailAfterDisconnect() throws Exception {
        // The failed connect must still answer within the 10 s that Events waits, and the short
        // REQUESTED_TIMEOUT allows that.
        ApcPduNodeMgmt stranger = node("SNMP_ADDRESS=" + METER, "SNMP_PROTOCOL=V1", "SNMP_COMMUNITY_STRING=wrong",
                "REQUESTED_TIMEOUT=1");
        Events events = new Events();
        stranger.connect(events);
        assertTrue(events.error() instanceof PluginCommunicationException);

        ApcPduNodeMgmt meter = connected(METER);
        meter.disconnect(events);
        assertEquals(true, events.result());
        // After disconnect, any call fails through the handler with a message containing
        // "disconnect mode".
        meter.getNodeSysInfo(events);
        assertTrue(events.error().getMessage().contains("disconnect mode"));

        ApcPduNodeMgmt late = node("SNMP_ADDRESS=" + METER, "SNMP_PROTOCOL=V1", "SNMP_COMMUNITY_STRING=public");
        // connect itself fails the same way when the disconnect lands before the agent's reply,
        // and the test checks this for both PDU families.
        assertTrue(disconnectedBeforeTheAnswer(meterPdu, late, late::connect).getMessage().contains("disconnect mode"));
        ApcPduNodeMgmt lateByOutlet = node("SNMP_ADDRESS=" + BY_OUTLET, "SNMP_PROTOCOL=V1", "SNMP_COMMUNITY_STRING=public");
        assertTrue(disconnectedBeforeTheAnswer(byOutletPdu, lateByOutlet, lateByOutlet::connect).getMessage().contains("disconnect mode"));
    }

    @Test
    public void getNodeSysInfoReadsEachFamily() throws Exception {
        Events events = new Events();
        connected(METER).getNodeSysInfo(events);
        NodeSysInfo meter = (NodeSysInfo) events.result();
        assertEquals("Metered Rack PDU", meter.nodeDesc);
        assertEquals("v3.7.3", meter.nodeFirmwareVer);
        assertEquals(8, meter.outletNumber);
        assertEquals(16, meter.pduRating);
        assertEquals("00:C0:B7:12:34:56", meter.nodeMacAddress);

        connected(BY_OUTLET).getNodeSysInfo(events);
        NodeSysInfo byOutlet = (NodeSysInfo) events.result();
        // For the by-outlet PDU the test checks deviceModel and nodePlatformId instead of nodeDesc
        // and nodeMacAddress; nodePlatformId holds a MAC-formatted string.
        assertEquals("APC Switched Rack PDU PDU", byOutlet.deviceModel);
        assertEquals("v6.5.6", byOutlet.nodeFirmwareVer);
        assertEquals(10, byOutlet.outletNumber);
        assertEquals(32, byOutlet.pduRating);
        assertEquals("00:C0:B7:65:43:21", byOutlet.nodePlatformId);
    }

    @Test
    public void getNodeCapabilitiesFollowsTheModel() throws Exception {
        Events events = new Events();
        connected(METER).getNodeCapabilities(events);
        List<NodeCapabilityType> meter = ((NodeCapabilities) events.result()).capabilities;
        // The capability list follows the model detected at connect.
        assertTrue(meter.contains(NodeCapabilityType.PDU_LOW_LOAD_EVENT) && meter.contains(NodeCapabilityType.PDU_OUTLET_OFF_EVENT));

        connected(BY_OUTLET).getNodeCapabilities(events);
        List<NodeCapabilityType> byOutlet = ((NodeCapabilities) events.result()).capabilities;
        assertTrue(byOutlet.contains(NodeCapabilityType.OUTLET_STATE_CONTROL) && byOutlet.contains(NodeCapabilityType.REAL_TIME_OUTLET_MONITORING));
        // The by-outlet model is expected to lack the load events that the meter model lists.
        assertTrue(!byOutlet.contains(NodeCapabilityType.PDU_LOW_LOAD_EVENT));
    }

    @Test
    public void getNodeInstantaneousPowerDataScalesEachFamily() throws Exception {
        Events events = new Events();
        connected(METER).getNodeInstantaneousPowerData(events);
        // The expected 1150 is the meter's real-time power, 920000, divided by its power factor,
        // 800; both values are checked in getRealTimePduData below. The by-outlet PDU reports
        // 1540, the same value as its real-time power.
        assertEquals(920 * 1000 / 800, ((InstantaneousPowerData) events.result()).data);

        connected(BY_OUTLET).getNodeInstantaneousPowerData(events);
        assertEquals(1540, ((InstantaneousPowerData) events.result()).data);
    }

    @Test
    public void getRealTimePduDataReadsPhasesAndOutlets() throws Exception {
        Events events = new Events();
        connected(METER).getRealTimePduData(events);
        PduRealTimeInfo meter = (PduRealTimeInfo) events.result();
        assertEquals(920 * 1000, meter.power);
        assertEquals(800, meter.powerFactor);
        // phases and outlets are zero-based arrays: outlets[2] is outlet 3 and outlets[7] is
        // outlet 8. This matches the states that getOutletState returns for the meter.
        assertEquals(45, meter.phases[0].load);
        assertEquals(230, meter.phases[0].voltage);
        assertEquals("Off", meter.outlets[2].state);
        assertEquals("On", meter.outlets[7].state);

        ApcPduNodeMgmt byOutletNode = connected(BY_OUTLET);
        byOutletNode.getRealTimePduData(events);
        PduRealTimeInfo byOutlet = (PduRealTimeInfo) events.result();
        assertEquals(1540, byOutlet.power);
        assertEquals(68, byOutlet.phases[0].load);
        assertEquals(231, byOutlet.phases[0].voltage);
        assertEquals(10, byOutlet.outlets.length);
        assertEquals("Off", byOutlet.outlets[3].state);
        assertEquals("On", byOutlet.outlets[9].state);
        // outlets[9] is outlet 10, whose load and power come from the by-outlet PDU's per-outlet
        // values.
        assertEquals(15, byOutlet.outlets[9].load);
        assertEquals(210, byOutlet.outlets[9].power);
        // Checks the late-answer path for getRealTimePduData; the method reference receives the
        // Events that disconnectedBeforeTheAnswer creates.
        assertTrue(disconnectedBeforeTheAnswer(byOutletPdu, byOutletNode, byOutletNode::getRealTimePduData)
                .getMessage().contains("disconnect mode"));

        byOutletPdu.stop();
        // Restarts the agent with the value at 26.9.1.1.0 changed from 10 to 0 in its data file.
        // Outlet 10's load and power must still read 15 and 210. byOutletPdu is reassigned so the
        // @After stops the restarted agent.
        byOutletPdu = start(BY_OUTLET, "stubs/pdu/meter-by-outlet.mib", "26.9.1.1.0 integer 10", "26.9.1.1.0 integer 0");
        connected(BY_OUTLET).getRealTimePduData(events);
        PduRealTimeInfo meteredOnly = (PduRealTimeInfo) events.result();
        assertEquals(15, meteredOnly.outlets[9].load);
        assertEquals(210, meteredOnly.outlets[9].power);
    }

    @Test
    public void getOutletNumberAndStates() throws Exception {
        Events events = new Events();
        ApcPduNodeMgmt meter = connected(METER);
        meter.getOutletNumber(events);
        // Answers with the outlet count detected at connect.
        assertEquals(8, events.result());
        meter.getOutletState(8, events);
        // Index 0 is outlet 1, so on the meter outlets 3 and 6 are off.
        assertArrayEquals(new String[] {"On", "On", "Off", "On", "On", "Off", "On", "On"}, (String[]) events.result());
        assertTrue(generalError(new MeterGetOutletStateCallback(), meter) instanceof PluginOperationFailedException);

        ApcPduNodeMgmt byOutlet = connected(BY_OUTLET);
        byOutlet.getOutletNumber(events);
        assertEquals(10, events.result());
        byOutlet.getOutletState(10, events);
        assertArrayEquals(new String[] {"On", "On", "On", "Off", "On", "On", "Off", "On", "On", "On"}, (String[]) events.result());
        // The lambda fixes the outlet count at 10 and passes on the handler from
        // disconnectedBeforeTheAnswer.
        assertTrue(disconnectedBeforeTheAnswer(byOutletPdu, byOutlet, handler -> byOutlet.getOutletState(10, handler))
                .getMessage().contains("disconnect mode"));
    }

    @Test
    public void setOutletStateWritesTheControlObject() throws Exception {
        Events events = new Events();
        ApcPduNodeMgmt meter = connected(METER);
        // On the meter, "on" writes 1 to the control object whose last OID arc is the outlet
        // number, here 3. On the by-outlet PDU, "off" writes 2 to outlet 1 in a different table.
        meter.setOutletState(3, "on", events);
        assertEquals(null, events.result());
        assertEquals(new Integer32(1), meterPdu.get("1.3.6.1.4.1.318.1.1.4.4.2.1.3.3"));
        assertTrue(generalError(new SetOutletStateCallback(), meter) instanceof PluginOperationFailedException);

        ApcPduNodeMgmt byOutlet = connected(BY_OUTLET);
        byOutlet.setOutletState(1, "off", events);
        assertEquals(null, events.result());
        assertEquals(new Integer32(2), byOutletPdu.get("1.3.6.1.4.1.318.1.1.26.9.2.4.1.5.1"));

        // Outlet 11 is past the by-outlet PDU's ten outlets, so the call fails through the handler
        // with PluginIllegalArgumentException.
        byOutlet.setOutletState(11, "on", events);
        assertTrue(events.error() instanceof PluginIllegalArgumentException);
    }

    @Test
    public void getOutletPowerReadsOneOutlet() throws Exception {
        // getOutletPower answers synchronously: 140 for outlet 3 of the by-outlet PDU, and -1 from
        // the meter.
        assertEquals(140, connected(BY_OUTLET).getOutletPower(3));
        assertEquals(-1, connected(METER).getOutletPower(3));
    }

    @Test
    public void snmpWalkListsTheSubtree() throws Exception {
        Events events = new Events();
        // Walks the subtree that holds EventJobsTest's SLOT_2; four entries come back, and the
        // first holds 127.0.0.9.
        connected(METER).snmpWalk(events, "1.3.6.1.4.1.318.2.1.2.1.2");
        @SuppressWarnings("unchecked")
        List<VariableBinding> slots = (List<VariableBinding>) events.result();
        assertEquals(4, slots.size());
        assertEquals("127.0.0.9", slots.get(0).getVariable().toString());
    }
}
