/*
 * Holds the OID arrays and sizing values that the meter-by-outlet classes use to query the device.
 * Plain column OIDs serve as get-next starting points. Each FirstOID variant repeats a column with
 * an extra trailing 0, which BatchSnmpCommand increments to address a single phase or outlet.
 */
package evrozo.meterByOutletRack;

public class ApcMeterByOutletConfig {
	public final static int[] ModelOID = { 1, 3, 6, 1, 4, 1, 318, 1, 1, 26, 2,
			1, 8 };
	public final static int[] FirmwareVersionOID = { 1, 3, 6, 1, 4, 1, 318, 1,
			1, 26, 2, 1, 6 };
	
	public final static int[] PowerOID = { 1, 3, 6, 1, 4, 1, 318, 1, 1, 26, 4, 3, 1, 5 };
	/**
	 * Power scale factors; unlike the OID arrays, these are mutable statics.
	 */
	public static int PowerInternalFactor = 10;
	public static int PowerExternalFactor = 1;
	
	public final static int[] PduRating = { 1, 3, 6, 1, 4, 1, 318, 1, 1, 26, 4, 2, 1, 9 };

	public final static int[] PhaseNumberOID = { 1, 3, 6, 1, 4, 1, 318, 1, 1, 26, 6, 3, 1, 3 };
	public final static int[] PhaseCurrentOID = { 1, 3, 6, 1, 4, 1, 318, 1, 1, 26, 6, 3, 1, 5 };
	public final static int[] PhaseVoltageOID = { 1, 3, 6, 1, 4, 1, 318, 1, 1, 26, 6, 3, 1, 6 };
	/**
	 * The trailing 0 is an index slot: BatchSnmpCommand clones the array and adds the zero-based
	 * phase index to the last element, so phase 2 ends in 2.
	 */
	public final static int[] PhaseCurrentFirstOID = { 1, 3, 6, 1, 4, 1, 318, 1, 1, 26, 6, 3, 1, 5 ,0};
	public final static int[] PhaseVoltageFirstOID = { 1, 3, 6, 1, 4, 1, 318, 1, 1, 26, 6, 3, 1, 6 ,0};
	
	/**
	 * InternalGetDeviceInfoCallback matches response bindings against this prefix, and a nonzero
	 * value marks switch capability.
	 */
	public final static int[] OutletSwitchNumberOID = { 1, 3, 6, 1, 4, 1, 318, 1, 1, 26, 9, 1};
	public final static int[] OutletStateOID = { 1, 3, 6, 1, 4, 1, 318, 1, 1, 26, 9, 2, 3, 1, 5};
	public final static int[] OutletStateFirstOID = { 1, 3, 6, 1, 4, 1, 318, 1, 1, 26, 9, 2, 3, 1, 5,0};
	public final static String PowerOnOffOid = "1.3.6.1.4.1.318.1.1.26.9.2.4.1.5";
	public final static int ON_STATE = 2;
	public final static int OFF_STATE = 1;
	
	public final static int[] OutletMeterNumberOID = { 1, 3, 6, 1, 4, 1, 318, 1, 1, 26, 9,  3};
	public final static int[] OutletCurrentOID = { 1, 3, 6, 1, 4, 1, 318, 1, 1, 26, 9, 4, 3, 1, 6};
	public final static int[] OutletPowerOID = { 1, 3, 6, 1, 4, 1, 318, 1, 1, 26, 9, 4, 3, 1, 7};
	
	public final static int[] OutletCurrentFirstOID = { 1, 3, 6, 1, 4, 1, 318, 1, 1, 26, 9, 4, 3, 1, 6,0};
	public final static int[] OutletPowerFirstOID = { 1, 3, 6, 1, 4, 1, 318, 1, 1, 26, 9, 4, 3, 1, 7,0};
	
	/**
	 * Outlets per request: state queries batch up to 6 outlets in one get-next, while current and
	 * power queries send 1 outlet each. BatchSnmpCommand.setPacketSize reads these values.
	 */
	public static int OUTLET_STATE_COMMAND_SIZE_IN_PACKET = 6;
	public static int OUTLET_LOAD_COMMAND_SIZE_IN_PACKET = 1;
	
	public final static int[] OutletNameForMeterOID = { 1, 3, 6, 1, 4, 1, 318, 1, 1, 26, 9, 4, 1, 1, 3};
	public final static int[] OutletNameForSwitchOID = { 1, 3, 6, 1, 4, 1, 318, 1, 1, 26, 9, 2, 1, 1, 3};
}
