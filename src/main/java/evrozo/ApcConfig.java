/*
 * Holds the plugin's shared static settings: SNMP OID arrays, protocol names, capability types,
 * trap and condition type numbers, trap variable positions and the node property schema. A static
 * initializer builds the capability set and the property descriptors once, when the class loads.
 * EvroZoMgmt hands these same objects to the framework, so a change to them affects every node.
 * The SNMP callbacks read EmptyAddress and DesAddrOID while they walk a device's trap destination
 * slots.
 */
package evrozo;

import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;

public class ApcConfig {

    // SNMP OIDs
   
    public static final int[] IfPhysAddress = {1, 3, 6, 1, 2, 1, 2, 2, 1, 6};
    /**
     * IfPhysAddress1 and IfPhysAddress2 are IfPhysAddress with instance index 1 or 2 appended, so
     * each names one row of that column rather than the whole column.
     */
    public static final int[] IfPhysAddress1 = {1, 3, 6, 1, 2, 1, 2, 2, 1, 6, 1};
    public static final int[] IfPhysAddress2 = {1, 3, 6, 1, 2, 1, 2, 2, 1, 6, 2};
    
    /**
     * Base OID of the trap destination table. SetAddrCallback starts its getNext walk here, so the
     * first reply holds the first slot under this OID and each later getNext moves on by one slot.
     */
    public static final int[] DesAddrOID = {1, 3, 6, 1, 4, 1, 318, 2, 1, 2, 1, 2};
    public static final int[] DesAddrCountOID = {1, 3, 6, 1, 4, 1, 318, 2, 1, 1};
    
    // SNMP Protocols
    public static String SnmpV1 = "V1";
    /**
     * SnmpV1 and SnmpV3 are not final. The SNMP_PROTOCOL selection text below is built from them
     * at class load, so reassigning them later leaves that option unchanged.
     */
    public static String SnmpV3 = "V3";
    /**
     * SetAddrCallback treats a slot whose address prints as this text as free and writes the
     * node's trap address into it.
     */
    public static String EmptyAddress = "0.0.0.0";
    
    /**
     * These fields alias framework capability types and are not final. Only the ones passed to
     * addCapability in the static block end up in pduCapabilities.
     */
    public static NodeCapabilityType lowLoadEvent       = NodeCapabilityType.PDU_LOW_LOAD_EVENT;
    public static NodeCapabilityType highLoadEvent      = NodeCapabilityType.PDU_HIGH_LOAD_EVENT;
    public static NodeCapabilityType overloadEvent      = NodeCapabilityType.PDU_OVERLOAD_EVENT;
    public static NodeCapabilityType outletOnEvent      = NodeCapabilityType.PDU_OUTLET_ON_EVENT;
    public static NodeCapabilityType outletOffEvent     = NodeCapabilityType.PDU_OUTLET_OFF_EVENT;
    public static NodeCapabilityType testEvent          = NodeCapabilityType.TEST_EVENT;
    public static NodeCapabilityType power              = NodeCapabilityType.INSTANT_POWER;
    public static NodeCapabilityType eventDest          = NodeCapabilityType.SET_EVENT_DESTINATION;
    public static NodeCapabilityType outletstatemonitoring = NodeCapabilityType.OUTLET_STATE_MONITORING;
    public static NodeCapabilityType outletstatecontrol = NodeCapabilityType.OUTLET_STATE_CONTROL;
    
    public static NodeCapabilityType realTimeMonitoring       = NodeCapabilityType.REAL_TIME_MONITORING;
    public static NodeCapabilityType realTimeOutletMonitoring = NodeCapabilityType.REAL_TIME_OUTLET_MONITORING;
    
    /**
     * Not final, unlike the trap type numbers below, so an assignment anywhere in the plugin
     * changes the value that every node sees.
     */
    public static int loadUnitDivisor=10;
    public static int voltageUnitDivisor=1;
    public static int enterprise=6;
    public static int testTrap=44;
    /**
     * These are compile-time constants, so they are inlined into each class that uses them, and
     * changing one means rebuilding those classes.
     */
    public static final int lowLoadTrapType                 = 272;
    public static final int highLoadTrapType                = 274;
    public static final int overloadTrapType                = 276;
    public static final int outletOnTrapType                = 268;
    public static final int outletOffTrapType               = 269;
    
    public static final int criticalConditionType            = 750;
    public static final int warningConditionType             = 752;
    public static final int informationConditionType         = 754;
    
    /**
     * These are the positions of the variables in a received trap that hold the phase, outlet,
     * outlet name or error number.
     */
    public static final int phaseOIDIndex=2;
    public static final int outletOIDIndex=2;
    public static final int outletNameOIDIndex=3;
    public static final int errorNumberIndex=2;
    public static String ApcLogFileName="ApcPluginLog.log";
    
    /**
     * Plain int markers; NO_VALUE differs from ZERO_VALUE, so an absent value can be told apart
     * from a real zero.
     */
    public static final int NO_VALUE = -1;
    public static final int ZERO_VALUE = 0;
    
    /**
     * The codes are kept as text, and 341A contains a letter, so any match against them must
     * compare strings with equals rather than parse them as numbers.
     */
    public static final String CONFIG_DEVICE_OVERLOAD           = "3414";
    public static final String CONFIG_DEVICE_NEARLY_OVERLOAD    = "3412";
    public static final String CONFIG_DEVICE_LOWLOAD            = "3410";
    public static final String CONFIG_PHASE_OVERLOAD            = "341A";
    public static final String CONFIG_PHASE_NEARLY_OVERLOAD     = "3418";
    public static final String CONFIG_PHASE_LOWLOAD             = "3416";
    public static final String CONFIG_OUTLET_OVERLOAD           = "3426";
    public static final String CONFIG_OUTLET_NEARLY_OVERLOAD    = "3424";
    public static final String CONFIG_OUTLET_LOWLOAD            = "3422";
    public static final String CONFIG_OUTLET_ON                 = "3480";
    public static final String CONFIG_OUTLET_OFF                = "3481";
    
    /**
     * One shared capability set, filled by the static block and returned unchanged by
     * EvroZoMgmt.getPluginCapabilities for every node.
     */
    public static NodeCapabilities pduCapabilities = new NodeCapabilities();
    public static PropertyEx pduProperties[];
    
    static {
        // Runs once when the class initializes, before any static member is read through it, so
        // the set and the property array are complete by the time EvroZoMgmt first returns them.
        pduCapabilities.addCapability(power);
        pduCapabilities.addCapability(realTimeMonitoring);
        pduCapabilities.addCapability(lowLoadEvent);
        pduCapabilities.addCapability(highLoadEvent);
        pduCapabilities.addCapability(overloadEvent);
        pduCapabilities.addCapability(outletOnEvent);
        pduCapabilities.addCapability(outletOffEvent);
        pduCapabilities.addCapability(testEvent);
        pduCapabilities.addCapability(eventDest);
        
        // Property schema for a node. SNMP_ADDRESS and SNMP_PROTOCOL are mandatory, and the
        // protocol is limited to the V1|V3 selection. Both passwords are write-only and hidden,
        // and PLATFORM_ID is write-once and unique. DEVICE_TYPE, DEVICE_MODEL and
        // REQUESTED_TIMEOUT default to PDU, Unknown and 2, and the framework entity properties are
        // read-only.
        pduProperties = new PropertyEx[] {
       
            new PropertyEx("SNMP_COMMUNITY_STRING", new Option[] {}),
            new PropertyEx("SNMP_USER", new Option[] {}),
            new PropertyEx("SNMP_ADDRESS", new Option[] {new Option(OptionType.MANDATORY,"True")}),
            new PropertyEx("SNMP_PROTOCOL", new Option[] {new Option(OptionType.MANDATORY,"True"),new Option(OptionType.SELECTION, SnmpV1 + "|" + SnmpV3)}),
            
            new PropertyEx("SNMP_AUTHENTICATION_PROTOCOL", new Option[] {new Option(OptionType.ACCESS_MODE,"READ_WRITE")}),
            new PropertyEx("SNMP_AUTHENTICATION_PASSWORD", new Option[] {new Option(OptionType.ACCESS_MODE,"WRITE_ONLY"), new Option(OptionType.HIDDEN,"True")}),
            new PropertyEx("SNMP_ENCRYPTION_PROTOCOL", new Option[] {new Option(OptionType.ACCESS_MODE,"READ_WRITE")}),
            new PropertyEx("SNMP_ENCRYPTION_PASSWORD", new Option[] {new Option(OptionType.ACCESS_MODE,"WRITE_ONLY"), new Option(OptionType.HIDDEN,"True")}),
            
            new PropertyEx("PLATFORM_ID",new Option[] {new Option(OptionType.ACCESS_MODE, "WRITE_ONCE"),new Option(OptionType.UNIQUE,"True")}),
            new PropertyEx("DEVICE_TYPE", new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY"), new Option(OptionType.DEFAULT, "PDU")}),
            new PropertyEx("DEVICE_MODEL", new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY"), new Option(OptionType.DEFAULT, "Unknown")}),
            new PropertyEx("REQUESTED_TIMEOUT", new Option[]{ new Option(OptionType.ACCESS_MODE, "READ_WRITE"), new Option(OptionType.DEFAULT, "2") }),           
                  
            new PropertyEx(EntityProperty.NODE_IDRAC_TYPE.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            new PropertyEx(EntityProperty.BLADE_FORM_FACTOR.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            new PropertyEx(EntityProperty.ASSET_TAG.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            new PropertyEx(EntityProperty.MGMT_CONSOLE_URL.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            new PropertyEx(EntityProperty.IDRAC_TAG.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            new PropertyEx(EntityProperty.FIRMWARE_VERSION.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            new PropertyEx(EntityProperty.MGMT_PROCESSOR_TYPE.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            new PropertyEx(EntityProperty.BMC_GUID.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            new PropertyEx(EntityProperty.OUTLET_NUM.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
            new PropertyEx(EntityProperty.PDU_RATING.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")})
        };
    }
    
    /**
     * Private, so the class only holds statics and is never instantiated.
     */
    private ApcConfig() { }
}
