/*
 * Starts the plugin as an OSGi bundle inside an embedded Felix framework and gets its PluginMgmt
 * service. It connects one node to the meter agent, stops the framework, and checks that both the
 * service and the SNMP state are gone.
 */
package evrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;

import org.apache.felix.framework.Felix;
import org.junit.Test;
import org.osgi.framework.ServiceReference;

import standin.PluginHost;

public class ActivatorTest extends PduTestBase {

    @Test
    public void bundleStartRegistersTheServiceAndStopUnregistersIt() throws Exception {
        // fina() runs before the framework starts, because PduTestBase has already called init();
        // SnmpInitialized is checked after the bundle stops.
        EvroZoMgmt.fina();
        Felix felix = PluginHost.startFramework();
        ServiceReference<?> reference = felix.getBundleContext().getServiceReference(PluginMgmt.class.getName());
        PluginMgmt plugin = (PluginMgmt) felix.getBundleContext().getService(reference);
        NodeMgmt node = plugin.getNodeMgmtInstance(properties("SNMP_ADDRESS=" + METER, "SNMP_PROTOCOL=V1",
                "SNMP_COMMUNITY_STRING=public"));
        Events events = new Events();
        node.connect(events);
        assertEquals(true, events.result());

        felix.stop();
        // Waits up to 10000 ms for the framework to finish stopping before the checks.
        felix.waitForStop(10000);
        // An unregistered ServiceReference returns null from getBundle(), so this shows the bundle
        // stop removed the service.
        assertNull(reference.getBundle());
        assertFalse(EvroZoMgmt.SnmpInitialized);
    }
}
