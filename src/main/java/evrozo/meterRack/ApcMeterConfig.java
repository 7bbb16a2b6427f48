/*
 * Constant SNMP OIDs and outlet-state codes used to query an APC metered PDU. Most OIDs are int
 * arrays, which callers wrap in snmp4j OID objects or pass straight to the session. Callbacks
 * match each returned binding against them by prefix.
 */
package evrozo.meterRack;

public class ApcMeterConfig {

    public static final int[] ModelOID = {1, 3, 6, 1, 4, 1, 318, 1, 1, 12, 1, 5};
    public static final int[] FirmwareVersionOID = {1, 3, 6, 1, 4, 1, 318, 1, 1, 12, 1, 3};
    public static final int[] PowerOID = {1, 3, 6, 1, 4, 1, 318, 1, 1, 12, 1, 16};
    public static final int[] PowerFactor = {1, 3, 6, 1, 4, 1, 318, 1, 1, 12, 1, 17};
    public static final int[] VoltageOID = {1, 3, 6, 1, 4, 1, 318, 1, 1, 12, 1, 15};
    public static final int[] PhaseNumberOID = {1, 3, 6, 1, 4, 1, 318, 1, 1, 12, 1, 9};
    public static final int[] PhaseCurrentOID = {1, 3, 6, 1, 4, 1, 318, 1, 1, 12, 2, 3, 1, 1, 2};
    /**
     * Callers clone this and add the phase position to its final 0, so phase i is requested with
     * last component i. For example, three phases give suffixes 0, 1 and 2.
     */
    public static final int[] PhaseCurrentFirstOID = {1, 3, 6, 1, 4, 1, 318, 1, 1, 12, 2, 3, 1, 1, 2, 0};
    public static final int[] OutletSwitchSupportOID = {1, 3, 6, 1, 4, 1, 318, 1, 1, 4};
    public static final int[] OutletNumber = {1, 3, 6, 1, 4, 1, 318, 1, 1, 12, 3, 1, 4};
    public static final int[] OutletStateOID = {1, 3, 6, 1, 4, 1, 318, 1, 1, 12, 3, 5, 1, 1, 4};
    /**
     * Used like PhaseCurrentFirstOID: each outlet's request is a clone of this with the outlet
     * position added to the final 0.
     */
    public static final int[] OutletFirstState = {1, 3, 6, 1, 4, 1, 318, 1, 1, 12, 3, 5, 1, 1, 4, 0};
    public static final String PowerOnOffOid = "1.3.6.1.4.1.318.1.1.4.4.2.1.3";
    /**
     * Outlet state values read by the state and data callbacks; any other value leaves the outlet
     * state unset.
     */
    public static final int ON_STATE = 1;
    public static final int OFF_STATE = 2;
    public static final int[] PduRating = {1, 3, 6, 1, 4, 1, 318, 1, 1, 12, 1, 7};

}
