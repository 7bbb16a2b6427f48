/*
 * Checks the plugin parts that need no agent reply: the property and capability lists EvroZoMgmt
 * publishes, node-property validation, parsing of trap bytes built by PduTestBase.trap, and the
 * sampling-period and unsupported calls. Nodes come from PduTestBase.node with V1_NODE. PluginTest
 * does not extend PduTestBase, so no agents are started and this class does not call
 * EvroZoMgmt.init().
 */
package evrozo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.net.InetAddress;
import java.util.Properties;

import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

public class PluginTest {
    /**
     * A minimal valid SNMPv1 property set; no test here connects a node made from it.
     */
    private static final String[] V1_NODE = {"SNMP_ADDRESS=127.0.0.1", "SNMP_PROTOCOL=V1", "SNMP_COMMUNITY_STRING=public"};

    @Test
    public void describesItsPropertiesAndCapabilities() {
        PropertyEx address = null;
        for (PropertyEx property : EvroZoMgmt.getInstance().getPluginProperties()) {
            if (property.name.equals("SNMP_ADDRESS")) {
                address = property;
            }
        }
        // If SNMP_ADDRESS were missing from the list, address would stay null and this line would
        // throw NullPointerException.
        assertEquals(OptionType.MANDATORY, address.options[0].type);
        assertTrue(EvroZoMgmt.getInstance().getPluginCapabilities().capabilities.containsAll(java.util.Arrays.asList(
                NodeCapabilityType.INSTANT_POWER, NodeCapabilityType.TEST_EVENT, NodeCapabilityType.SET_EVENT_DESTINATION)));
    }

    @Test
    public void validatesNodeProperties() throws Exception {
        ApcPduNodeMgmt node = PduTestBase.node(V1_NODE);
        // The refused sets are: V1 without a community; V3 without a user; V3 with a privacy
        // password but no authentication; protocol V2; a host name that does not resolve; and no
        // address. Each must throw PluginIllegalArgumentException.
        assertRefused("SNMP_ADDRESS=127.0.0.1", "SNMP_PROTOCOL=V1");
        assertRefused("SNMP_ADDRESS=127.0.0.1", "SNMP_PROTOCOL=V3");
        assertRefused("SNMP_ADDRESS=127.0.0.1", "SNMP_PROTOCOL=V3", "SNMP_USER=u", "SNMP_ENCRYPTION_PASSWORD=secret123");
        assertRefused("SNMP_ADDRESS=127.0.0.1", "SNMP_PROTOCOL=V2", "SNMP_COMMUNITY_STRING=public");
        assertRefused("SNMP_ADDRESS=no.such.host.invalid", "SNMP_PROTOCOL=V1", "SNMP_COMMUNITY_STRING=public");
        assertRefused("SNMP_PROTOCOL=V1", "SNMP_COMMUNITY_STRING=public");
        try {
            // SnmpSession.setParam also refuses privacy without authentication directly, and its
            // message must not contain the privacy password.
            new SnmpSession().setParam("127.0.0.1", "u", null, null, SnmpAlgorithm.AES, "secret123", 2);
            fail("privacy without authentication accepted");
        } catch (PluginInitializationException expected) {
            assertFalse(expected.getMessage().contains("secret123"));
        }

        Properties same = new Properties();
        same.setProperty("SNMP_ADDRESS", "127.0.0.1");
        same.setProperty("SNMP_PROTOCOL", "V1");
        same.setProperty("SNMP_COMMUNITY_STRING", "public");
        // setNodeProperties answers false when the properties equal the current ones, and true
        // once the community differs.
        assertFalse(node.setNodeProperties(same));
        same.setProperty("SNMP_COMMUNITY_STRING", "private");
        assertTrue(node.setNodeProperties(same));
    }

    private static void assertRefused(String... properties) throws Exception {
        try {
            PduTestBase.node(properties);
            fail("accepted " + String.join(" ", properties));
        } catch (PluginIllegalArgumentException expected) {
        }
    }

    @Test
    public void parsesTraps() throws Exception {
        ApcPduNodeMgmt node = PduTestBase.node(V1_NODE);
        // Specific trap 44 with no variables is the test event, and its address comes from the
        // trap's agent address.
        PlatformEventData test = node.parsePlatformEvent(PduTestBase.trap(6, 44));
        assertEquals(NodeCapabilityType.TEST_EVENT, test.eventType);
        assertEquals(InetAddress.getByName("127.0.0.1"), test.address);

        // For trap 268 the message takes the outlet index from the third variable and the name
        // from the fourth.
        PlatformEventData on = node.parsePlatformEvent(PduTestBase.trap(6, 268,
                new OctetString("serial"), new OctetString("pdu"), new Integer32(3), new OctetString("Web server")));
        assertEquals(NodeCapabilityType.PDU_OUTLET_ON_EVENT, on.eventType);
        assertEquals("Outlet Index:3, Outlet Name:Web server", on.message);

        PlatformEventData lowLoad = node.parsePlatformEvent(PduTestBase.trap(6, 272,
                new OctetString("serial"), new OctetString("pdu"), new Integer32(2)));
        assertEquals(NodeCapabilityType.PDU_LOW_LOAD_EVENT, lowLoad.eventType);
        assertEquals("PDU Phase:2", lowLoad.message);

        // Too few variables for trap 268, or a generic trap other than 6, give null rather than an
        // error. A null array, by contrast, is rejected with a thrown exception.
        assertNull(node.parsePlatformEvent(PduTestBase.trap(6, 268, new OctetString("serial"))));
        assertNull(node.parsePlatformEvent(PduTestBase.trap(3, 0)));
        try {
            node.parsePlatformEvent(null);
            fail("null trap accepted");
        } catch (PluginIllegalArgumentException expected) {
        }
    }

    @Test
    public void givesSamplingPeriodsAndRefusesUnsupportedCalls() throws Exception {
        ApcPduNodeMgmt node = PduTestBase.node(V1_NODE);
        PduTestBase.Events events = new PduTestBase.Events();
        node.getAvailablePowerSamplingPeriods(events);
        SamplingPeriod period = ((SamplingPeriod[]) events.result())[0];
        // The first sampling period runs from 1 to 32767.
        assertArrayEquals(new int[] {1, 32767}, new int[] {period.minVal, period.maxVal});

        // Unsupported calls answer through the handler instead of throwing.
        node.getNodeThermalMeasurement(events);
        assertTrue(events.error() instanceof PluginUnsupportedOperationException);
    }
}
