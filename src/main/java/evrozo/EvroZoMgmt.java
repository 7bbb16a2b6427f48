/*
 * Plugin singleton that the activator registers with the framework. It guards the SNMP library's
 * global init and fina with a static flag, returns the static property and capability tables from
 * ApcConfig, and creates a new ApcPduNodeMgmt from each node's properties.
 */
package evrozo;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.ServerMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.util.Properties;

import ni.snmplib.SnmpBaseImpl;

public class EvroZoMgmt implements PluginMgmt {

    private static final EvroZoMgmt instance = new EvroZoMgmt();
    /**
     * The flag makes repeated init or fina calls do nothing until the state changes.
     */
    static       boolean SnmpInitialized = false;
    
    private EvroZoMgmt ( ) { }
    
    public static void init () throws Exception {
        if ( SnmpInitialized == false) {
            try {
                SnmpBaseImpl.init( );
                SnmpInitialized = true;
            } catch ( Exception e) {
                PluginLogger.error( "faile to initialize SNMP :" + e.getMessage( ) );
                // The exception is logged and rethrown with the flag still false, so a later init
                // tries again.
                throw e;
            }
        }
    }
    
    public static void fina() throws Exception {
        if ( SnmpInitialized) {
            SnmpBaseImpl.fina( );
            SnmpInitialized = false;
        }
    }
    public static EvroZoMgmt getInstance() {
        return instance;
    }

    @Override
    public PropertyEx[] getPluginProperties() {
        // Returns the shared array itself, so any change a caller makes to it is seen by every
        // later caller.
        return ApcConfig.pduProperties;
    }

    @Override
    public NodeCapabilities getPluginCapabilities() {
        return ApcConfig.pduCapabilities;
    }

    @Override
    public NodeMgmt getNodeMgmtInstance(Properties nodeProperties)
            throws PluginIllegalArgumentException, PluginInitializationException {
                   
        return new ApcPduNodeMgmt(nodeProperties);
    }

    @Override
    public ServerMgmt getServerMgmtInstance(Properties serverProperties)
     throws PluginIllegalArgumentException, PluginInitializationException {
        // No server management is offered; this always returns null.
        return null;
    }
    
}
