/*
 * Connects the plugin's node-management, monitoring and PDU interfaces to one power-distribution
 * unit reached over SNMP v1 or v3. setProperties validates the connection settings and stores
 * them, and connect loads them into the shared SnmpSession, starts it and sends an asynchronous
 * model query whose callback gets a CallbackContext pointing back to this node. Most operations
 * answer through a NodeCommEventHandler instead of a return value: directly, through an SNMP
 * callback class, or by delegating to modelExtendMgmt, which must be set before those delegating
 * calls run. Trap support pairs a single trap destination set on the device with
 * parsePlatformEvent, which turns raw trap bytes into PlatformEventData and decodes condition
 * traps from a packed error number. Many interface methods only report an unsupported-operation
 * error.
 */
package evrozo;

import evrozo.meterByOutletRack.ApcMeterByOutletConfig;
import evrozo.meterByOutletRack.ApcMeterByOutletNodeMgmt;
import evrozo.meterRack.ApcMeterConfig;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.PDUMgmt;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.SeverityLevel;
import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.net.InetAddress;
import java.util.Date;
import java.util.Properties;

import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTrapParser;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * ApcPduNodeMgmt class implements NodeMgmt, NodeMonitoring and PDUMgmt interfaces
 * 
 */
public class ApcPduNodeMgmt implements NodeMgmt, NodeMonitoring, PDUMgmt
{
    /**
     * Connection settings, written only by setProperties once its checks pass. protocol always
     * holds one of the two ApcConfig constants, not the caller's spelling. Each call fills only
     * one of communityName and user, so the credential of the other protocol becomes null.
     */
    private String protocol;
    private String address;
    private String user;
    private String communityName;
    private String authPass;
    private String privPass;
    private SnmpAlgorithm authAlg;
    private SnmpAlgorithm privAlg;
    /**
     * Passed unchanged to SnmpSession.setParam in connect. It defaults to 2 unless
     * requested_timeout overrides it, and a later change takes effect only at the next connect.
     */
    private int snmpTimeout = 2;

    /**
     * The one session used for every request from this node. It is created in the constructor,
     * configured and started in connect, and stopped in disconnect or when connect fails.
     */
    public SnmpSession snmp;
    /**
     * Public fields set outside this class. getNodeCapabilities branches on modelType, and
     * modelExtendMgmt receives the model-specific calls for system info, power data, outlet count,
     * outlet state and PDU data, so it must be non-null before those run.
     */
    public ModelType modelType;
    public ApcModelExtendInterface modelExtendMgmt;
    public String modelName;
    
    /**
     * NO_VALUE marks a count that is not yet known. getOutletNumber treats both NO_VALUE and 0 as
     * unknown and asks the model handler, while setOutletState and getOutletPower compare
     * requested indexes against outletNumber.
     */
    public int phaseNumber = ApcConfig.NO_VALUE;
    public int outletNumber = ApcConfig.NO_VALUE;
    /**
     * Capability flags read by getNodeCapabilities, and outletMeterCapability also gates
     * getOutletPower. Both start false, so outlet capabilities are missing until something sets
     * them.
     */
    public boolean outletSwitchCapability = false;
    public boolean outletMeterCapability = false;

    /**
     * Trap destination state. trapAddrNumber decides where setNodeEventsDestinationAddress starts
     * its query, with 0 meaning the count OID. trapAddrOID is the device entry that clearing and
     * the test event overwrite and that is reported as the event resource. trapAddr is the last
     * address requested.
     */
    int trapAddrNumber;
    String trapAddrOID;
    InetAddress trapAddr;

    //protocol address are mandatory
    String[] mandatoryProperties = {EntityProperty.SNMP_ADDRESS.toString(), EntityProperty.SNMP_PROTOCOL.toString()};
    
    /**
     * Set the node properties using nodeProperties :
     * mandatory properties: snmp_address and snmp_protocol
     * optional properties: requested_timeout (int) and the SNMP v3 credentials
     * 
     * @param  nodeProperties - node properties
     * @throw Illegal argument exception
     * @return boolean true if any property changed
     */
    private boolean setProperties(Properties nodeProperties) throws PluginIllegalArgumentException {
        // ret records whether any compared value differs from what is stored. The new* locals
        // stage each value, so a throw anywhere below leaves the old fields as they were.
        boolean ret = false;
        String newAddress = null;
        String newProtocol = null;
        String newCommunityName = null;
        String newUser = null;
        String newAuthPass = null;
        String newPrivPass = null;
        String newAuthProt = null;
        String newPrivProt = null;
        
        // Validation and change detection run over the two mandatory keys, and the optional SNMP
        // keys are checked inside the protocol branch. Nothing is written to the fields until all
        // checks have passed, except snmpTimeout, written in the timeout check below.
        for (String prop: mandatoryProperties) {
            // A missing key and an empty value raise the same message, so the parsing below never
            // sees an empty address or protocol.
            if (!nodeProperties.containsKey(prop)) {
                throw new PluginIllegalArgumentException(prop+" cann't be empty");
            }
            String tmpProp = nodeProperties.getProperty(prop);
            if(tmpProp == null || tmpProp.isEmpty()) {
                throw new PluginIllegalArgumentException(prop+" cann't be empty");
            }
            
            // The loop follows the array order, visiting the address before the protocol. Any key
            // other than the address is handled as the protocol.
            if(prop.equalsIgnoreCase(EntityProperty.SNMP_ADDRESS.toString())) {
                try {
                    // getByName accepts a literal IP or a host name, and a host name may cause a
                    // name lookup. Any failure becomes the Invalid SNMP Address error, and the
                    // text as given is stored, so a host name and its IP count as different
                    // values.
                    InetAddress host = InetAddress.getByName(tmpProp);
                    if (host != null) {
                        newAddress = tmpProp;
                        // The address is null on the first call, so any valid address counts as a
                        // change then.
                        if(!newAddress.equals(address)){
                            ret = true;
                        }
                    }
                    else {
                        newAddress = null;
                    }
                } catch (Exception e) {
                    throw new PluginIllegalArgumentException("Invalid SNMP Address");
                }
            }
            else {
                //check protocol
                if(tmpProp.equalsIgnoreCase(ApcConfig.SnmpV1)) {
                    newProtocol = ApcConfig.SnmpV1;
                }
                else if(tmpProp.equalsIgnoreCase(ApcConfig.SnmpV3)) {
                    newProtocol = ApcConfig.SnmpV3;
                }
                else{
                    throw new PluginIllegalArgumentException("Snmp Protocol is invalid");
                }
                // newProtocol is always the constant itself, so a spelling that differs from the
                // stored protocol only in case is not flagged as a change.
                if(!newProtocol.equals(protocol)) {
                    ret = true;
                }
                //optional properties for v3
                if(nodeProperties.containsKey(EntityProperty.SNMP_AUTHENTICATION_PASSWORD.toString())) {
                    // The authentication and encryption keys are read for both protocols. An empty
                    // password is turned into null, and the three checks below cover three cases:
                    // a password set where none was stored, a stored password now unset, and
                    // changed text.
                    newAuthPass = nodeProperties.getProperty(EntityProperty.SNMP_AUTHENTICATION_PASSWORD.toString());
                    if(newAuthPass!=null && newAuthPass.length()==0){
                        newAuthPass = null;
                    }
                    if(newAuthPass!=null && this.authPass == null) {
                        ret = true;
                    }
                    if(newAuthPass==null && this.authPass!=null){
                        ret = true;
                    }
                    if(newAuthPass!=null && this.authPass!=null && !newAuthPass.equals(this.authPass)){
                        ret = true;
                    }
                    // The authentication protocol key is read only when the password key is
                    // present. Without it, the stored authAlg is kept.
                    if(nodeProperties.containsKey(EntityProperty.SNMP_AUTHENTICATION_PROTOCOL.toString())) {
                        newAuthProt = nodeProperties.getProperty(EntityProperty.SNMP_AUTHENTICATION_PROTOCOL.toString());
                        if(SnmpAlgorithm.valueOf(newAuthProt) != this.authAlg) {
                            ret = true;
                        }
                    }
                }
                // Applies the same null handling and change checks as the authentication block,
                // here to the encryption password and its protocol key.
                if(nodeProperties.containsKey(EntityProperty.SNMP_ENCRYPTION_PASSWORD.toString())) {
                    newPrivPass = nodeProperties.getProperty(EntityProperty.SNMP_ENCRYPTION_PASSWORD.toString());
                    if(newPrivPass!=null && newPrivPass.length()==0){
                        newPrivPass = null;
                    }
                    if(newPrivPass!=null && this.privPass == null) {
                        ret = true;
                    }
                    if(newPrivPass==null && this.privPass!=null){
                        ret = true;
                    }
                    if(newPrivPass!=null && this.privPass!=null && !newPrivPass.equals(this.privPass)){
                        ret = true;
                    }
                    if(nodeProperties.containsKey(EntityProperty.SNMP_ENCRYPTION_PROTOCOL.toString())) {
                        newPrivProt = nodeProperties.getProperty(EntityProperty.SNMP_ENCRYPTION_PROTOCOL.toString());
                        if(SnmpAlgorithm.valueOf(newPrivProt) != this.privAlg) {
                            ret = true;
                        }
                    }
                }
                // v1 requires a non-empty community string, and the v3 branch below requires a
                // user instead. The staged credential of the other protocol stays null and is
                // written as null.
                if(tmpProp.equalsIgnoreCase(ApcConfig.SnmpV1)) {
                    if(!nodeProperties.containsKey(EntityProperty.SNMP_COMMUNITY_STRING.toString())){
                        throw new PluginIllegalArgumentException("SNMP V1: community name is missing");
                    }
                    tmpProp = nodeProperties.getProperty(EntityProperty.SNMP_COMMUNITY_STRING.toString());
                    if(tmpProp==null || tmpProp.length()==0){
                        throw new PluginIllegalArgumentException("SNMP V1: community name is missing");
                    }
                    
                    newCommunityName = tmpProp;
                    if(!newCommunityName.equals(this.communityName)) {
                        ret = true;
                    }
                }
                else {
                    if(!nodeProperties.containsKey(EntityProperty.SNMP_USER.toString())){
                        throw new PluginIllegalArgumentException("SNMP V3: snmp user is missing");
                    }
                    tmpProp = nodeProperties.getProperty(EntityProperty.SNMP_USER.toString());
                    if(tmpProp==null || tmpProp.length()==0){
                        throw new PluginIllegalArgumentException("SNMP V3: user name is missing");
                    }
                    
                    newUser = tmpProp;
                    if(!newUser.equals(this.user)) {
                        ret = true;
                    }
                    // In v3 an encryption password is accepted only together with an
                    // authentication password. Authentication-only setups pass, and so do setups
                    // with no password at all.
                    if(newPrivPass!= null && newAuthPass==null){
                        throw new PluginIllegalArgumentException("SNMP V3: encryption without authentication is not required");
                    }
                }
            }
        }
        // This runs after the loop, so it is reached only when both mandatory keys are valid.
        // Non-numeric text makes Integer.parseInt throw NumberFormatException out of this method
        // before any staged field below is written.
        if(nodeProperties.containsKey(EntityProperty.REQUESTED_TIMEOUT.toString())) {
            int newTimeout = Integer.parseInt(nodeProperties.getProperty(EntityProperty.REQUESTED_TIMEOUT.toString()));
            if(this.snmpTimeout != newTimeout) {
                this.snmpTimeout = newTimeout;
                ret = true;
            }
        }
        // All staged values are written together, nulls included. This clears the credential of
        // the unused protocol and any password whose key was absent.
        this.address = newAddress;
        this.protocol = newProtocol;
        this.communityName = newCommunityName;
        this.user =  newUser;
        this.authPass = newAuthPass;
        this.privPass = newPrivPass;
        // An algorithm changes only when its key was supplied; otherwise the previous algorithm
        // stays, even if its password was just cleared.
        if(newAuthProt != null) {
            this.authAlg = SnmpAlgorithm.valueOf(newAuthProt);
        }
        if(newPrivProt != null) {
            this.privAlg = SnmpAlgorithm.valueOf(newPrivProt);
        }
        // Example: the address, protocol and community are unchanged but requested_timeout is 5
        // against a stored 2, so only snmpTimeout changes and true is returned.
        return ret;
    }

    /**
     * Constructor - initialize snmp lib
     *
     * @param  nodeProperties - node properties
     * @throws PluginIllegalArgumentException
     */
    protected ApcPduNodeMgmt(Properties nodeProperties) throws PluginIllegalArgumentException {
        // Validation runs before the session exists, so bad properties fail construction before a
        // session is created. The change flag is ignored here.
        setProperties(nodeProperties);
        // The session is only created here; connect configures and starts it.
        snmp = new SnmpSession();
    }

    /**
     * Start the SNMP session and query the PDU model.
     * The result is reported through nceh.
     *
     * @param nceh - NodeCommEventHandler
     * @throws PluginIllegalArgumentException
     */
    public void connect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        // A null handler is thrown rather than reported because there is nothing to report to. The
        // other methods that take a handler follow the same rule.
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        try {
            // Parameters are loaded into the session on every connect, so changes made through
            // setNodeProperties apply from the next connect. setProperties stores only these two
            // protocol constants.
            if(this.protocol.equalsIgnoreCase(ApcConfig.SnmpV1)) {
                snmp.setParam(this.address, this.communityName, this.snmpTimeout);
            }
            else if(this.protocol.equalsIgnoreCase(ApcConfig.SnmpV3)) {
                snmp.setParam(this.address, this.user, this.authAlg, this.authPass, this.privAlg, this.privPass, this.snmpTimeout);
            }
            // The context carries the handler, this node and Operation.CONNECT to ConnectCallback,
            // which finishes the connect and reports to nceh.
            CallbackContext context = new CallbackContext();
            context.callerCallback = nceh;
            context.node = this;
            context.action = Operation.CONNECT;
            snmp.start();
            // One asynchronous GETNEXT covers the model OIDs of both configuration families. The
            // outcome reaches nceh through ConnectCallback, not through this method.
            snmp.getNext(new int[][] {ApcMeterByOutletConfig.ModelOID, ApcMeterConfig.ModelOID}, new ConnectCallback(), context);
        } catch (Exception e) {
            // A failure in configuring, starting or sending stops the session again and reports
            // the exception text with a null result.
            snmp.stop();
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
    }

    /**
     * Stop SNMP session.
     *
     * @param  nceh -NodeCommEventHandler
     * @throws PluginIllegalArgumentException
     */
    public void disconnect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }

        // Stopping is unconditional and success is always reported. The session object is kept,
        // and a later connect configures and starts it again.
        snmp.stop();
        nceh.handleEvent(true, null);
    }

    /**
     * This method retrieves PDU model info.
     *
     * @param  nceh - NodeCommEventHandler
     * @throws PluginIllegalArgumentException
     */
    public void getNodeSysInfo(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        // Any failure is reported through nceh instead of being thrown, including a
        // modelExtendMgmt that is still null.
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        
        try {
            CallbackContext context = new CallbackContext();
            context.callerCallback = nceh;
            context.node = this;
            // The model handler answers through nceh.
            this.modelExtendMgmt.getNodeSysInfo(nceh, context);
        } catch (Exception e) {
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
    }

    /**
     * Reports a null result with no error and sends no query.
     */
    public void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        nceh.handleEvent(null, null);
    }

    /**
     * Add node address to trap destination list.
     *     Java plugin uses only single trap destination,
     *     if the address is already set, report success only
     *     return destination OID as eventResPtr
     *
     *@param  nceh - NodeCommEventHandler, address - trap destination address
     *@throws PluginIllegalArgumentException
     */
    public void setNodeEventsDestinationAddress(NodeCommEventHandler nceh, InetAddress address)
        throws PluginIllegalArgumentException {
        // Only one destination is kept. A request for the address already recorded is answered at
        // once with trapAddrOID as the event resource, without contacting the device.
        if (nceh == null || address == null) {
            throw new PluginIllegalArgumentException();
        }
        if (address.equals(trapAddr)) {
            // single destination address has been set, set status as success
            nceh.handleEvent(trapAddrOID, null);
            return;
        }
        try {
            // trapAddr is recorded before the SNMP request completes, so a second call with the
            // same address during the request reports success early; a failure forgets it.
            trapAddr = address;
            CallbackContext context = new CallbackContext();
            context.node = this;
            context.callerCallback = nceh;
            // While trapAddrNumber is 0 the GETNEXT starts at the destination count OID, otherwise
            // at the destination address OID. SetAddrCallback handles the reply using the node and
            // handler in the context.
            if (trapAddrNumber==0){
                snmp.getNext(ApcConfig.DesAddrCountOID, new SetAddrCallback(), context);
            }
            else {
                snmp.getNext(ApcConfig.DesAddrOID, new SetAddrCallback(), context);
            }
        } catch (Exception e) {
            trapAddr = null;
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
    }

    /**
     * Remove node address from trap destination list
     *     by resetting the configured trap destination OID to the empty address

     * @param  nceh - NodeCommEventHandler
     * @throws PluginIllegalArgumentException
     */
    public void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        if (trapAddrOID == null) {
            // We don't know OID, no further action necessary
            nceh.handleEvent(null, null);
            return;
        }
        CallbackContext context = new CallbackContext();
        // Clearing writes the empty address into the known destination entry. trapAddr and
        // trapAddrOID are not reset here, and ClearAddrCallback handles the reply to the SET.
        VariableBinding vb = new VariableBinding(new OID(trapAddrOID), new IpAddress(ApcConfig.EmptyAddress));
        context.node = this;
        context.callerCallback = nceh;
        try {
            snmp.set(vb, new ClearAddrCallback(), context);
        } catch (Exception e) {
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
    }

    /**
     * This method sends a test event from the node to the currently configured trap address.
     *
     * @param  nceh - NodeCommEventHandler
     * @throws PluginIllegalArgumentException
     */
    public void sendTestPlatformEvent(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        
        // With no known destination entry, an initialization error is reported and no SNMP request
        // is sent.
        if(trapAddrOID == null){
            nceh.handleEvent(null, new PluginInitializationException("trap receiver address is empty"));
            return;
        }

        // The request is the same SET used for clearing, writing the empty address into
        // trapAddrOID, but its reply goes to SendTestCallback.
        VariableBinding vb = new VariableBinding(new OID(trapAddrOID), new IpAddress(ApcConfig.EmptyAddress));
        CallbackContext context = new CallbackContext();
        context.node = this;
        context.callerCallback = nceh;
        try {
            snmp.set(vb, new SendTestCallback(), context);
        } catch (Exception e) {
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
    }

    /**
     * Register the node to receive the alert from the events.
     *
     * @param  nceh -            NodeCommEventHandler
     * @param  eventTypes -      node event types to be registered
     * @throws PluginIllegalArgumentException
     */
    public void registerOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes)
        throws PluginIllegalArgumentException {
        // Each requested type must be one of the five supported load and outlet events. The first
        // unsupported one raises an exception and nothing is reported. An empty array passes, and
        // trapAddrOID, which may be null, is reported as the result.
        if (nceh == null || eventTypes == null) {
            throw new PluginIllegalArgumentException();
        }
        for(int i=0; i < eventTypes.length; i++ ){
            //check the eventTypes inside the eventData[]
            if(eventTypes[i] != ApcConfig.lowLoadEvent &&
                    eventTypes[i] != ApcConfig.highLoadEvent &&
                    eventTypes[i] != ApcConfig.overloadEvent &&
                    eventTypes[i] != ApcConfig.outletOnEvent &&
                    eventTypes[i] != ApcConfig.outletOffEvent ){
                throw new PluginIllegalArgumentException("Unsupported event type" + eventTypes[i]);
            }
        }
        //registerOnEvents call used to define which events we want to register
        //since trap receiver is blind and can register all events this call is useless
        //so set event registration success using eventResPtr as OID name
        nceh.handleEvent(trapAddrOID, null);
    }

    /**
     * De-register the event capabilities
     *
     * @param  nceh - NodeCommEventHandler
     * @param  eventTypes - event types to be de-register
     * @throws PluginIllegalArgumentException
     */
    public void deregisterOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes)
        throws PluginIllegalArgumentException {
        // Uses the same validation as registerOnEvents. No device state changes, and trapAddrOID,
        // possibly null, is reported as the result.
        if (nceh == null || eventTypes == null) {
            throw new PluginIllegalArgumentException();
        }
        for(int i=0; i < eventTypes.length; i++ ){
            //check the eventTypes inside the eventData[]
            if(eventTypes[i] != ApcConfig.lowLoadEvent &&
                    eventTypes[i] != ApcConfig.highLoadEvent &&
                    eventTypes[i] != ApcConfig.overloadEvent &&
                    eventTypes[i] != ApcConfig.outletOnEvent &&
                    eventTypes[i] != ApcConfig.outletOffEvent ){
                throw new PluginIllegalArgumentException("Unsupported event type" + eventTypes[i]);
            }
        }
        //deregisterOnEvents call used to define which events we want to de-register
        //since trap receiver is blind and can register all events this call is useless
        //so set event registration success using eventResPtr as OID name
        nceh.handleEvent(trapAddrOID, null);
    }

    /**
     * recycle SNMP trap trap receiver
     *
     * @param  nceh - NodeCommEventHandler,  nodeEventResource - event resource OID.
     * @throws PluginIllegalArgumentException
     */
    public void recycleNodeEventResource(NodeCommEventHandler nceh, String nodeEventResource)
        throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }

        // A null or empty resource counts as nothing to recycle, so success is reported without a
        // request.
        if (nodeEventResource == null || nodeEventResource.isEmpty()) {
            //no further action necessary
            nceh.handleEvent(null, null);
            return;
        }
        CallbackContext context = new CallbackContext();
        // The caller's resource text is parsed as an OID and reset to the empty address, the same
        // SET that clearNodeEventsDestinationAddress sends for trapAddrOID.
        VariableBinding vb = new VariableBinding(new OID(nodeEventResource), new IpAddress(ApcConfig.EmptyAddress));
        context.node = this;
        context.callerCallback = nceh;
        try {
            snmp.set(vb, new ClearAddrCallback(), context);
        } catch (Exception e) {
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
    }

    /**
     * Parse the platform event.
     * In the call, the IP address is the agent address of the trap, NodeCapabilityType is event type
     * The eventTime is the time when event is received and parsed.
     * the severityLevel is events severity.
     *
     * @param rawEvent - event object from trap
     * @return PlatformEventData - platform event object
     * @throws PluginIllegalArgumentException
     */
    public PlatformEventData parsePlatformEvent(byte[] rawEvent)
        throws PluginIllegalArgumentException {
        // Only a null array is thrown. Every other problem yields a null result: unparsable bytes,
        // unknown traps, missing bindings or failed conversions.
        if (rawEvent == null) {
            throw new PluginIllegalArgumentException("rawEvent is null");
        }
        PlatformEventData event;
        try {
            // The parser supplies the generic and specific trap numbers, the agent address used as
            // the source of each event, and the bindings looked up by the ApcConfig index
            // constants.
            SnmpTrapParser parse = new SnmpTrapParser(rawEvent);
            int trap = parse.getGenericTrap();
            int specTrap = parse.getSpecificTrap();
            // The test trap is recognised before the enterprise check below and gets INFORMATIVE
            // severity. Every other event created here uses CUSTOM.
            if(trap == ApcConfig.enterprise && specTrap == ApcConfig.testTrap){
                event = new PlatformEventData(NodeCapabilityType.TEST_EVENT, 
                        new Date(), SeverityLevel.INFORMATIVE, InetAddress.getByName(parse.getAgentAddr()), "test event");
                return event;
            }
            // Any generic trap other than the enterprise value is ignored.
            if(trap != ApcConfig.enterprise){
                return null;
            }
            VariableBinding indexVB;
            VariableBinding nameVB;
            int index;
            String name;
            // configOnOff stays true only for information-condition traps. Load events decoded
            // from the error number are dropped while it is true, but outlet on and off events
            // pass either way.
            boolean configOnOff = true;
            // Direct trap types carry their details in bindings: outlet on and off read an index
            // and a name, and load traps read a phase index. Condition traps leave the switch for
            // the error-number decoding, and any other type returns null.
            switch(specTrap){
            case ApcConfig.outletOnTrapType: { //outlet turned on
                // A missing binding, a null variable or a failed conversion drops the event.
                indexVB= parse.getVariable(ApcConfig.outletOIDIndex); //index
                nameVB = parse.getVariable(ApcConfig.outletNameOIDIndex); //name
                if(indexVB==null || nameVB == null){
                    return null;
                }
                Variable indexV = indexVB.getVariable();
                Variable nameV = nameVB.getVariable();
                if(indexV==null || nameV == null){
                    return null;
                }
                try{
                    indexV.toInt();
                    nameV.toString();
                }catch(Exception e){
                    return null;
                }
                try{
                    index = indexVB.getVariable().toInt();
                    name = nameVB.getVariable().toString();
                }catch(Exception e){ 
                    return null;
                }
                // Example: an index binding of 3 and a name binding of Rack1 produce the message
                // Outlet Index:3, Outlet Name:Rack1.
                event = new PlatformEventData(NodeCapabilityType.PDU_OUTLET_ON_EVENT,
                        new Date(), SeverityLevel.CUSTOM, InetAddress.getByName(parse.getAgentAddr()), "Outlet Index:"+index+", Outlet Name:"+name);
                return event;
            }
            case ApcConfig.outletOffTrapType: { //outlet turned off
                indexVB = parse.getVariable(ApcConfig.outletOIDIndex); //index
                nameVB = parse.getVariable(ApcConfig.outletNameOIDIndex); //name
                if( indexVB==null || nameVB == null ){
                    return null;
                }
                Variable indexV = indexVB.getVariable();
                Variable nameV = nameVB.getVariable();
                if(indexV==null || nameV == null){
                    return null;
                }
                try{
                    index = indexV.toInt();
                    name = nameV.toString();
                }catch(Exception e){
                    return null;
                }
                event = new PlatformEventData(NodeCapabilityType.PDU_OUTLET_OFF_EVENT,
                        new Date(), SeverityLevel.CUSTOM, InetAddress.getByName(parse.getAgentAddr()), "Outlet Index:"+index+", Outlet Name:"+name);
                return event;
            }
            // The three phase-load cases differ only in their event type, and each needs just the
            // phase index binding.
            case ApcConfig.lowLoadTrapType: { //phase low load
                indexVB= parse.getVariable(ApcConfig.phaseOIDIndex); //index
                if(indexVB == null){
                    return null;
                }
                Variable indexV = indexVB.getVariable();
                if(indexV==null ){
                    return null;
                }
                try{
                    index = indexV.toInt();
                }catch(Exception e){
                    return null;
                }
                event = new PlatformEventData(NodeCapabilityType.PDU_LOW_LOAD_EVENT, 
                        new Date(),SeverityLevel.CUSTOM, InetAddress.getByName(parse.getAgentAddr()), "PDU Phase:"+index);
                return event;
            }
            case ApcConfig.highLoadTrapType: { //phase high load
                indexVB = parse.getVariable(ApcConfig.phaseOIDIndex); //index
                if(indexVB == null){
                    return null;
                }
                Variable indexV = indexVB.getVariable();
                if(indexV == null){
                    return null;
                }
                try{
                    index = indexV.toInt();
                }catch(Exception e){
                    return null;
                }
                event = new PlatformEventData(NodeCapabilityType.PDU_HIGH_LOAD_EVENT, 
                        new Date(), SeverityLevel.CUSTOM, InetAddress.getByName(parse.getAgentAddr()), "PDU Phase:"+index);
                return event;
            }
            case ApcConfig.overloadTrapType: { //phase overload
                indexVB = parse.getVariable(ApcConfig.phaseOIDIndex); //index
                if(indexVB == null){
                    return null;
                }
                Variable indexV = indexVB.getVariable();
                if(indexV == null){
                    return null;
                }
                try{
                    index = indexV.toInt();
                }catch(Exception e){
                    return null;
                }
                event = new PlatformEventData(NodeCapabilityType.PDU_OVERLOAD_EVENT, 
                        new Date(), SeverityLevel.CUSTOM, InetAddress.getByName(parse.getAgentAddr()), "PDU Phase:"+index);
                return event;
            }
            // the event details of these traps are encoded in the error number
            case ApcConfig.criticalConditionType:
            case ApcConfig.warningConditionType:
                // Critical and warning conditions share this path, and clearing the flag lets
                // their load events through below.
                configOnOff = false;
                break;
            case ApcConfig.informationConditionType:
                break;
            default:
                return null;
            }
            // A condition trap carries one error number, and parseErrorNumber splits its hex
            // digits into an event code and an instance. A missing binding or variable drops the
            // event.
            VariableBinding errorNumberVB = parse.getVariable(ApcConfig.errorNumberIndex);// get the error number
            String[] result = new String[2];
            if(errorNumberVB == null){
                return null;
            }
            Variable errorNumberV = errorNumberVB.getVariable();//get the variable
            if(errorNumberV == null){
                return null;
            }
            try{
                // Example: the error number 0x12AB0005 becomes the hex text 12ab0005, giving code
                // 12ab and instance 5. A code that maps to no event type returns null.
                int errorNumber = errorNumberV.toInt();
                result = this.parseErrorNumber(errorNumber);
                NodeCapabilityType capabilityType = getEventType(result[0]);
                if(capabilityType == null){
                    return null;
                }
                // result[1] is decimal text built from two hex digits, so the instance number lies
                // between 0 and 255.
                int instanceNumber = Integer.valueOf(result[1]);
                String outletName;
                String msg;
                switch(capabilityType){
                    case PDU_OVERLOAD_EVENT:
                    case PDU_HIGH_LOAD_EVENT:
                    case PDU_LOW_LOAD_EVENT:
                        if(configOnOff){
                            return null;
                        }
                        // Device-level load codes get an empty message, while phase codes report
                        // the instance number as the phase.
                        if(result[0].equalsIgnoreCase(ApcConfig.CONFIG_DEVICE_OVERLOAD)|| result[0].equalsIgnoreCase(ApcConfig.CONFIG_DEVICE_NEARLY_OVERLOAD) || result[0].equalsIgnoreCase(ApcConfig.CONFIG_DEVICE_LOWLOAD)){
                            msg = "";
                        }else{
                            msg = "PDU Phase:"+result[1];
                        }
                        event = new PlatformEventData(capabilityType, new Date(), SeverityLevel.CUSTOM, InetAddress.getByName(parse.getAgentAddr()),msg);
                        return event;
                    case PDU_OUTLET_ON_EVENT:
                    case PDU_OUTLET_OFF_EVENT:
                        // Outlet on and off names come from the switched-outlet name table and are
                        // read synchronously during parsing. A failed lookup leaves the name null,
                        // which appears in the message as the text null.
                        outletName = this.getOutletName(instanceNumber, false);
                        msg = "Outlet Index:"+instanceNumber+", Outlet Name:"+outletName;
                        event = new PlatformEventData(capabilityType, new Date(), SeverityLevel.CUSTOM, InetAddress.getByName(parse.getAgentAddr()),msg);
                        return event;
                    case PDU_OUTLET_OVERLOAD:
                    case PDU_OUTLET_HIGH_LOAD:
                    case PDU_OUTLET_LOW_LOAD:
                        if(configOnOff){
                            return null;
                        }
                        // Outlet load events use the metered-outlet name table instead.
                        outletName = this.getOutletName(instanceNumber, true);
                        msg = "Outlet Index:"+instanceNumber+", Outlet Name:"+outletName;
                        event = new PlatformEventData(capabilityType, new Date(), SeverityLevel.CUSTOM, InetAddress.getByName(parse.getAgentAddr()),msg);
                        return event;
                    default:
                        return null;
                }
            }catch(Exception e){
                // Any decoding failure drops the event, such as a hex text that is too short or a
                // non-numeric instance.
                return null;
            }
        } catch (Exception e) {
            // Failures outside the inner block also return null, including parser construction and
            // resolution of the agent address.
            return null;
        }
    }

    /**
     * Splits the hex text of the error number. result[0] is the first four hex digits, used as the
     * event code, and result[1] is digits 6 and 7 read as one byte and written in decimal.
     * Integer.toHexString drops leading zeros, so any value from 0 to 0x0FFFFFFF gives fewer than
     * eight digits and charAt(7) throws; parsePlatformEvent turns that into a null event.
     */
    private String[] parseErrorNumber(int errorNumber){
        String[] result = new String[2];
        String info = Integer.toHexString(errorNumber);
        result[0] = info.substring(0, 4);
        //substring(4,6) is unused
        int temp = this.convertToInt(info.charAt(6));
        temp = temp*16+  this.convertToInt(info.charAt(7));
        result[1] = Integer.toString(temp);
        return result;
    }
    
    /**
     * Converts one lowercase hex digit to a value from 0 to 15; Integer.toHexString never produces
     * uppercase. Example: 'b' gives 11 and '7' gives 7.
     */
    private int convertToInt(char vchar){
        if(vchar>='a'){
            return vchar-'a' +10;
        }
        return vchar-'0';
    }
    
    /**
     * Maps an event code to an event type, ignoring case. Device and phase variants share one load
     * type each, and an unknown code yields null, which drops the event.
     */
    private NodeCapabilityType getEventType(String type){
        NodeCapabilityType nt = null;
        if(type.equalsIgnoreCase(ApcConfig.CONFIG_DEVICE_OVERLOAD) || type.equalsIgnoreCase(ApcConfig.CONFIG_PHASE_OVERLOAD)){
            nt = NodeCapabilityType.PDU_OVERLOAD_EVENT;
        } else if(type.equalsIgnoreCase(ApcConfig.CONFIG_DEVICE_NEARLY_OVERLOAD) || type.equalsIgnoreCase(ApcConfig.CONFIG_PHASE_NEARLY_OVERLOAD)){
            nt = NodeCapabilityType.PDU_HIGH_LOAD_EVENT;
        } else if(type.equalsIgnoreCase(ApcConfig.CONFIG_DEVICE_LOWLOAD) || type.equalsIgnoreCase(ApcConfig.CONFIG_PHASE_LOWLOAD)){
            nt = NodeCapabilityType.PDU_LOW_LOAD_EVENT;
        } else if(type.equalsIgnoreCase(ApcConfig.CONFIG_OUTLET_ON)){//outletOn
            nt = NodeCapabilityType.PDU_OUTLET_ON_EVENT;
        } else if(type.equalsIgnoreCase(ApcConfig.CONFIG_OUTLET_OFF)){//outletOff
            nt = NodeCapabilityType.PDU_OUTLET_OFF_EVENT;
        } else if(type.equalsIgnoreCase(ApcConfig.CONFIG_OUTLET_OVERLOAD)){
            nt = NodeCapabilityType.PDU_OUTLET_OVERLOAD;
        } else if(type.equalsIgnoreCase(ApcConfig.CONFIG_OUTLET_NEARLY_OVERLOAD)){
            nt = NodeCapabilityType.PDU_OUTLET_HIGH_LOAD;
        } else if(type.equalsIgnoreCase(ApcConfig.CONFIG_OUTLET_LOWLOAD)){
            nt = NodeCapabilityType.PDU_OUTLET_LOW_LOAD;
        }
        return nt;
    }
    
    /**
     * Reads one outlet's name synchronously from the metered or switched name table, chosen by
     * isMeter. An error status, an exception or a missing binding gives null, and only the first
     * two are logged.
     */
    private String getOutletName(int instanceNumber, boolean isMeter){
        int[] genericOID;
        if(isMeter){
            genericOID = ApcMeterByOutletConfig.OutletNameForMeterOID;
        }else{
            genericOID =  ApcMeterByOutletConfig.OutletNameForSwitchOID;
        }
        try{
            // Example: instance 4 appends .4 to the chosen base OID.
            int[] oid = new OID(genericOID).append(instanceNumber).toIntArray();
            SnmpPayloadRespBase response = snmp.synGet(new int[][] {oid});
            if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
                PluginLogger.error("Get outlet name for index "+instanceNumber+" failed with " +response.getErrorText());
                return null;
            }
            // Only a binding under the requested OID counts, so any other variable in the response
            // is ignored.
            for(int i=0; i<response.getVariableNumber(); i++) {
                VariableBinding vb = response.getVariable(i);
                if(vb.getOid().startsWith(new OID(oid))){
                    return vb.getVariable().toString();
                }
            }
            return null;
        }catch(Exception e){
            PluginLogger.error("Get outlet name for index "+instanceNumber+" failed with " +e.toString());
            return null;
        }
    }

    /**
     * Set Properties of Node.
     * Sets the Extra Properties which will be used by the plugin.
     *
     * @param  nodeProperties The Properties object contains the Properties
     *         of the Node value.
     * @returns boolean result. Returns true if any property changed.
     * @throws PluginIllegalArgumentException PluginInitializationException
     */
    public boolean setNodeProperties(Properties nodeProperties) throws PluginIllegalArgumentException, PluginInitializationException {
        // A null argument is thrown. Otherwise the result is the change flag from setProperties,
        // and the new values reach the session at the next connect.
        if (nodeProperties == null) {
            throw new PluginIllegalArgumentException();
        }
        return setProperties(nodeProperties);
    }

    /**
     * Node power measurement is not supported.
     *
     * @param  nceh - NodeCommEventHandler
     * @throws PluginIllegalArgumentException
     */
    public void getNodePowerMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    /**
     * Node thermal measurement is not supported.
     *
     * @param  nceh - NodeCommEventHandler
     * @throws PluginIllegalArgumentException
     */
    public void getNodeThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    /**
     * Marks the context as GETPOWER and delegates. Exceptions from the delegate are not caught in
     * this method.
     */
    public void getNodeInstantaneousPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        CallbackContext context = new CallbackContext();
        context.node = this;
        context.callerCallback = nceh;
        context.action = Operation.GETPOWER;
        this.modelExtendMgmt.getNodeInstantaneousPowerData(nceh, context);
    }

    /**
     * Get available list of PDU power data sampling period.
     *
     * @param  nceh - NodeCommEventHandler
     * @throws PluginIllegalArgumentException
     * @returns SamplingPeriod array
     */
    public void getAvailablePowerSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        //blind value
        SamplingPeriod[] periods = new SamplingPeriod[1];
        // A single fixed range from 1 to 32767 is reported for every device.
        periods[0] = new SamplingPeriod();
        periods[0].minVal = 1;
        periods[0].maxVal = 32767;
        nceh.handleEvent(periods, null);
    }
    
    /**
     * Thermal measurement sampling periods are not supported.
     *
     * @param  nceh - NodeCommEventHandler
     * @throws PluginIllegalArgumentException
     */
    public void getAvailableThermalSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    /**
     * Setting the PDU power data sampling period is not supported.
     *
     * @param  nceh - NodeCommEventHandler
     * @throws PluginIllegalArgumentException
     */
    public void setPowerSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    /**
     * Setting the thermal measurement sampling period is not supported.
     *
     * @param  nceh - NodeCommEventHandler
     * @throws PluginIllegalArgumentException
     */
    public void setThermalSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    /**
     * Node power on off state is not supported.
     *
     * @param  nceh - NodeCommEventHandler
     * @throws PluginIllegalArgumentException
     */
    public void getNodePowerOnOffState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    /**
     * Node Sel state is not supported.
     *
     * @param  nceh - NodeCommEventHandler
     * @throws PluginIllegalArgumentException
     */
    public void getNodeSelState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    /**
     * Removing the PDU power data sampling period is not supported.
     *
     * @param  nceh - NodeCommEventHandler
     * @throws PluginIllegalArgumentException
     */
    public void removePowerSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    /**
     * Removing the thermal measurement sampling period is not supported.
     *
     * @param  nceh - NodeCommEventHandler
     * @throws PluginIllegalArgumentException
     */
    public void removeThermalSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    /**
     * Used by every unsupported operation. It throws on a null handler and otherwise reports
     * PluginUnsupportedOperationException with a null result.
     */
    private void unSupportFunction(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        nceh.handleEvent(null, new PluginUnsupportedOperationException());
    }

    /**
     * The SNMP engine ID is not provided.
     *
     * @return always null
     */
    public byte[] getNodeSNMPEngineID() {
        return null;
    }

    /**
     * Power and real-time monitoring are always listed.
     */
    public void getNodeCapabilities(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        
        NodeCapabilities apcPduNodeCapabilities = new NodeCapabilities();
        apcPduNodeCapabilities.addCapability(ApcConfig.power);
        apcPduNodeCapabilities.addCapability(ApcConfig.realTimeMonitoring);
        // A metered rack adds phase load events and the test event, plus outlet state monitoring,
        // control and on/off events when switching is available. A meter-by-outlet rack adds
        // outlet monitoring and control only when switched, and per-outlet monitoring only when
        // metered. Any other or unset modelType keeps just the two base capabilities.
        if(this.modelType == ModelType.METER_RACK_PDU){
            apcPduNodeCapabilities.addCapability(ApcConfig.lowLoadEvent);
            apcPduNodeCapabilities.addCapability(ApcConfig.highLoadEvent);
            apcPduNodeCapabilities.addCapability(ApcConfig.overloadEvent);
            apcPduNodeCapabilities.addCapability(ApcConfig.testEvent);
            if(this.outletSwitchCapability){
                apcPduNodeCapabilities.addCapability(ApcConfig.outletstatemonitoring);
                apcPduNodeCapabilities.addCapability(ApcConfig.outletstatecontrol);
                apcPduNodeCapabilities.addCapability(ApcConfig.outletOnEvent);
                apcPduNodeCapabilities.addCapability(ApcConfig.outletOffEvent);
            }
        }
        else if(this.modelType == ModelType.METER_BY_OUTLET_RACK_PDU){
            if(this.outletSwitchCapability){
                apcPduNodeCapabilities.addCapability(ApcConfig.outletstatemonitoring);
                apcPduNodeCapabilities.addCapability(ApcConfig.outletstatecontrol);
            }
            if(this.outletMeterCapability){
                apcPduNodeCapabilities.addCapability(ApcConfig.realTimeOutletMonitoring);
            }
        }
        nceh.handleEvent(apcPduNodeCapabilities, null);
    }

    public void getNodePowerMeasurementInCorrectionTime(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void setNodePowerOnOffState(NodeCommEventHandler nceh, SystemOnStatusData systemStatus, boolean isGraceful) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void executeNodePowerControl(NodeCommEventHandler nceh, PowerControlOption option) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void getOutletNumber(NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        // A count of 0 or NO_VALUE is treated as unknown and fetched through modelExtendMgmt,
        // whose result reaches nceh. Any other stored count is returned at once.
        if(this.outletNumber == 0 || this.outletNumber == ApcConfig.NO_VALUE){
            CallbackContext context = new CallbackContext();
            context.node = this;
            context.callerCallback = nceh;
            this.modelExtendMgmt.getOutletNumber(nceh, context);
        }
        else{
            nceh.handleEvent(this.outletNumber, null);
        }
    }

    public void getOutletState(int outletNumber, NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        CallbackContext context = new CallbackContext();
        context.node = this;
        context.callerCallback = nceh;
        // The index is passed to the model handler without checks in this method.
        this.modelExtendMgmt.getOutletState(outletNumber, nceh, context);
    }

    public void setOutletState(int port, String state, NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException{
        CallbackContext context = new CallbackContext();
        context.node = this;
        context.callerCallback = nceh;
        if(nceh == null){
            throw new PluginIllegalArgumentException();
        }

        // The port is checked against the stored outlet count. Example: with 24 outlets, port 25
        // is reported as an illegal argument and port 24 goes ahead.
        if (port > this.outletNumber){
            nceh.handleEvent(null, new PluginIllegalArgumentException("Port is out of range!"));
            return;
        }

        String Oid;
        // The class of the model handler picks the control OID: meter-by-outlet handlers use that
        // configuration's PowerOnOffOid, and any other handler uses the metered one. The port is
        // appended as the last part, so port 7 gives base.7.
        if(this.modelExtendMgmt instanceof ApcMeterByOutletNodeMgmt){
            Oid = ApcMeterByOutletConfig.PowerOnOffOid + "." + port;
        }
        else{
            Oid = ApcMeterConfig.PowerOnOffOid + "." + port;
        }

        int control;
        // Only the exact lowercase text on sends 1. Any other text, including ON or off, sends 2.
        if(state.equals("on")){
            control = 1;
        }
        else{
            control = 2;
        }
        try{
            VariableBinding vb = new VariableBinding(new OID(Oid), new Integer32(control));
            // SetOutletStateCallback handles the reply to the SET and reports to nceh.
            snmp.set(vb, new SetOutletStateCallback(), context);
        }catch(Exception e){
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
    }

    public void getRealTimePduData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        CallbackContext context = new CallbackContext();
        context.node = this;
        context.callerCallback = nceh;

        // Marks the request as GETDEVICEDATA before delegating to the model handler.
        context.action = Operation.GETDEVICEDATA;
        this.modelExtendMgmt.getRealTimePduData(nceh, context);
    }

    public void verifyEventRoute(NodeCommEventHandler nceh, InetAddress localAddress) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void setNodeLocationInfo(NodeCommEventHandler nceh, LocationInfo info) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void getNodePowerMeasurementEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void getAvailablePowerSamplingPeriodsEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void setPowerSamplingPeriodEx(NodeCommEventHandler nceh, int samplingPeriod, StatisticsDomainId domainId) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void removePowerSamplingPeriodEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void getStaticCUPSData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void getNodeOutletThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void getNodeAirflowMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void getLoadfactors(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void setLoadfactors(NodeCommEventHandler nceh, Loadfactors loadfactors) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    /**
     * Reads one outlet's power synchronously and returns the device's integer value. NO_VALUE is
     * returned in five cases: outlet metering is off, the index exceeds outletNumber, the device
     * reports an error, no matching binding arrives, or an exception occurs.
     */
    public int getOutletPower(int outletIndex) throws PluginIllegalArgumentException, PluginInitializationException {
        if(this.outletMeterCapability && outletIndex<=this.outletNumber){
            int[] outletPowerOid = new OID(ApcMeterByOutletConfig.OutletPowerOID).append(outletIndex).toIntArray();
            try {
                SnmpPayloadRespBase response = snmp.synGet(new int[][] {outletPowerOid});
                if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
                    PluginLogger.error("Fail to get outlet power for index "+outletIndex+", failed with " +response.getErrorText());
                    return ApcConfig.NO_VALUE;
                }
                for(int i=0; i<response.getVariableNumber(); i++) {
                    VariableBinding vb = response.getVariable(i);
                    // Example: outletIndex 5 reads OutletPowerOID.5 and returns the first binding
                    // under that OID.
                    if(vb.getOid().startsWith(new OID(outletPowerOid))){
                        return vb.getVariable().toInt();
                    }
                }
                return ApcConfig.NO_VALUE;
            }catch(Exception e){
                PluginLogger.error("Fail to get outlet power for index "+outletIndex+", failed with " +e.toString());
                return ApcConfig.NO_VALUE;
            }
        }
        else{
            return ApcConfig.NO_VALUE;
        }
    }

    public void getNodeSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void getPSUPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public boolean isSlave() {
        return false;
    }

    public void getNodeTempHealthSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void getFanFailureMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void getHealthData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void snmpWalk(NodeCommEventHandler nceh, String oid) throws PluginIllegalArgumentException {
        // The OID text is parsed before the try block, so a parse failure is not reported through
        // nceh.
        OID startOid = new OID(oid);
        VariableBinding vb = new VariableBinding();
        vb.setOid(startOid);
        try {
            // snmp.walk sends the walk results to nceh. Only a failure to start the walk is logged
            // and reported here.
            snmp.walk(vb, nceh);
        }catch(Exception e){
            PluginLogger.error("Fail to snmp walk with "+e.toString());
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
    } 

    public void getPDUhumidity(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }
}
