// Stand-in for the host program: starts an Apache Felix framework with the plugin's bundle
// activator, takes the PluginMgmt service, builds one node from KEY=VALUE arguments, calls the
// node's jobs in turn and prints each event; then stops the framework, which stops the bundle.
package standin;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.PDUMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import evrozo.EvroZoActivator;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

public class PluginHost {

    interface Call {
        void send(NodeCommEventHandler handler) throws Exception;
    }

    public static void main(String[] args) throws Exception {
        Felix felix = startFramework();
        try {
            BundleContext bc = felix.getBundleContext();
            PluginMgmt plugin = (PluginMgmt) bc.getService(bc.getServiceReference(PluginMgmt.class.getName()));
            System.out.println("getPluginCapabilities: " + print(plugin.getPluginCapabilities()));
            Properties nodeProperties = new Properties();
            for (String arg : args) {
                String[] keyValue = arg.split("=", 2);
                nodeProperties.setProperty(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
            NodeMgmt node;
            try {
                node = plugin.getNodeMgmtInstance(nodeProperties);
            } catch (PluginIllegalArgumentException e) {
                System.out.println("getNodeMgmtInstance: refused: " + e.getMessage());
                return;
            }
            NodeMonitoring monitoring = (NodeMonitoring) node;
            PDUMgmt pdu = (PDUMgmt) node;
            call("connect", node::connect);
            call("getNodeSysInfo", node::getNodeSysInfo);
            call("getNodeCapabilities", node::getNodeCapabilities);
            Object outlets = call("getOutletNumber", pdu::getOutletNumber);
            call("getOutletState", h -> pdu.getOutletState(outlets instanceof Integer ? (Integer) outlets : 0, h));
            call("getNodeInstantaneousPowerData", monitoring::getNodeInstantaneousPowerData);
            call("getRealTimePduData", pdu::getRealTimePduData);
            System.out.println("getOutletPower(1): " + pdu.getOutletPower(1));
            call("setNodeEventsDestinationAddress(127.0.0.1)",
                    h -> node.setNodeEventsDestinationAddress(h, InetAddress.getByName("127.0.0.1")));
            call("sendTestPlatformEvent", node::sendTestPlatformEvent);
            call("clearNodeEventsDestinationAddress", node::clearNodeEventsDestinationAddress);
            call("disconnect", node::disconnect);
        } finally {
            felix.stop();
            felix.waitForStop(10000);
        }
    }

    /**
     * Felix with EvroZoActivator as a system bundle activator and a throw-away storage folder.
     */
    public static Felix startFramework() throws Exception {
        Map<String, Object> config = new HashMap<String, Object>();
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix-cache").toString());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        config.put("felix.systembundle.activators", Collections.singletonList(new EvroZoActivator()));
        Felix felix = new Felix(config);
        felix.start();
        return felix;
    }

    /**
     * Makes one call, waits up to 10 s for its event and prints it; returns the result.
     */
    private static Object call(String name, Call call) throws Exception {
        BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
        call.send((result, error) -> events.add(new Object[] {result, error}));
        Object[] event = events.poll(10, TimeUnit.SECONDS);
        if (event == null) {
            System.out.println(name + ": no event within 10 s");
            return null;
        }
        System.out.println(name + ": " + (event[1] != null ? "error " + event[1] : print(event[0])));
        return event[0];
    }

    /**
     * The public fields of result objects, and the elements of arrays and collections.
     */
    private static String print(Object value) {
        if (value != null && value.getClass().isArray()) {
            List<Object> elements = new ArrayList<Object>();
            for (int i = 0; i < Array.getLength(value); i++) {
                elements.add(Array.get(value, i));
            }
            value = elements;
        }
        if (value instanceof Collection) {
            List<String> elements = new ArrayList<String>();
            for (Object element : (Collection<?>) value) {
                elements.add(print(element));
            }
            return elements.toString();
        }
        if (value == null || value.getClass().getName().startsWith("java.")) {
            return String.valueOf(value);
        }
        List<String> fields = new ArrayList<String>();
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    fields.add(field.getName() + "=" + print(field.get(value)));
                } catch (IllegalAccessException e) {
                    fields.add(field.getName() + "=?");
                }
            }
        }
        return fields.isEmpty() ? String.valueOf(value) : "{" + String.join(", ", fields) + "}";
    }
}
