/*
 * OSGi entry point. start initializes SNMP before it registers the EvroZoMgmt singleton as the
 * PluginMgmt service, so if init throws, nothing is registered; stop shuts SNMP down and then
 * unregisters the service.
 */
package evrozo;

import com.intel.dcm.intf.plugin.PluginMgmt;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class EvroZoActivator implements BundleActivator {
    private ServiceRegistration reg;
   
    @Override
    public void start(BundleContext bc) throws Exception {
        EvroZoMgmt.init( ); 
        reg = bc.registerService(PluginMgmt.class.getName(), EvroZoMgmt.getInstance(), null);   
    }

    @Override
    public void stop(BundleContext bc) throws Exception {
        EvroZoMgmt.fina ( );
        reg.unregister();
    }
}
