/*
 * Model-specific operations that a node delegates to once ConnectCallback has chosen a model from
 * the reply's model OID. Each method is void, takes the caller's event handler and a
 * CallbackContext, and reports its outcome asynchronously through that handler.
 */
package evrozo;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

public interface ApcModelExtendInterface {
    public void getNodeSysInfo(NodeCommEventHandler nceh, CallbackContext context) throws PluginIllegalArgumentException;

    public void getOutletNumber(NodeCommEventHandler nceh, CallbackContext context) throws PluginIllegalArgumentException;

    public void getOutletState(int outlet, NodeCommEventHandler nceh, CallbackContext context) throws PluginIllegalArgumentException;

    public void getNodeInstantaneousPowerData(NodeCommEventHandler nceh, CallbackContext context) throws PluginIllegalArgumentException;

    public void getRealTimePduData(NodeCommEventHandler nceh, CallbackContext context) throws PluginIllegalArgumentException, PluginInitializationException;

    public void getCurrentPduData(NodeCommEventHandler nceh, CallbackContext context);
    
    /**
     * ConnectCallback calls this right after it creates the model handler, passing on the same
     * handler and context, so this is where a connection continues.
     */
    public void internalGetDeviceInfo(NodeCommEventHandler nceh, CallbackContext context);
}
