/*
 * Builds the OID arrays for one operation on a node and splits per-outlet queries into packets.
 * Device-data and power commands are built in one pass. Outlet commands take the window of outlets
 * starting at outletCommandIndex times packetSize, and each call advances the index. After the
 * last packet the index wraps to zero, so indexEqualSize is true both before the first packet and
 * after the last.
 */
package evrozo.meterByOutletRack;

import evrozo.ApcPduNodeMgmt;
import evrozo.Operation;

import java.util.LinkedList;

public class BatchSnmpCommand {
	private ApcPduNodeMgmt node;
	/**
	 * Packet cursor and packet count. When both are zero, initCommandIndex recomputes the count.
	 */
	private int outletCommandIndex = 0;
	private int outletCommandSize = 0;

	/**
	 * Stays at MAX_VALUE until an outlet operation sets it.
	 */
	private int packetSize = Integer.MAX_VALUE;

	public BatchSnmpCommand(ApcPduNodeMgmt node) {
		this.node = node;
	}

	public int getDeviceOutletNumber() {
		return node.outletNumber; 
	}
	
	public int[][] getSnmpCommand(Operation op) {
		switch (op) {
		case GETPOWER:
			return new int[][] { ApcMeterByOutletConfig.PowerOID };
		case GETDEVICEDATA:
			// Layout: currents at indexes 0 to p-1, voltages at p to 2p-1, and PowerOID last. With
			// 3 phases the array has 7 entries, and entry 4 ends in 1.
			int[][] deviceData = new int[2 * node.phaseNumber + 1][];
			int length = ApcMeterByOutletConfig.PhaseCurrentFirstOID.length;
			for (int i = 0; i < node.phaseNumber; i++) {
				// Cloning lets the last element change without altering the shared constant.
				deviceData[i] = ApcMeterByOutletConfig.PhaseCurrentFirstOID.clone();
				deviceData[i][length - 1] += i;
			}
			length = ApcMeterByOutletConfig.PhaseVoltageFirstOID.length;
			for (int i = node.phaseNumber; i < 2 * node.phaseNumber; i++) {
				deviceData[i] = ApcMeterByOutletConfig.PhaseVoltageFirstOID.clone();
				deviceData[i][length - 1] += i- node.phaseNumber;
			}
			deviceData[deviceData.length - 1] = ApcMeterByOutletConfig.PowerOID;
			return deviceData;
		case GETOUTLETSTATE:
			setPacketSize(true);
			return generateOutletCommand(ApcMeterByOutletConfig.OutletStateFirstOID);
		case GETOUTLETCURRENT:
			setPacketSize(false);
			return generateOutletCommand(ApcMeterByOutletConfig.OutletCurrentFirstOID);
		default:
			setPacketSize(false);
			return generateOutletCommand(ApcMeterByOutletConfig.OutletPowerFirstOID);
		}
	}

	private void setPacketSize(boolean outletState) {
		if (outletState) {
			packetSize = ApcMeterByOutletConfig.OUTLET_STATE_COMMAND_SIZE_IN_PACKET;
		} else {
			packetSize = ApcMeterByOutletConfig.OUTLET_LOAD_COMMAND_SIZE_IN_PACKET;
		}
	}

	private int[][] generateOutletCommand(int[] oid) {
		initCommandIndex();
		// With packetSize 6 and 14 outlets, the count is ceil(14/6) = 3; packet 0 covers outlets 0
		// to 5, packet 1 covers 6 to 11, and packet 2 covers 12 and 13.
		int oidSendOutlet = (outletCommandIndex * packetSize);
		int length = oid.length;
		LinkedList<int[]> outletOid = new LinkedList<int[]>();
		for (int i = oidSendOutlet, j = 0; j < packetSize
				&& i < node.outletNumber; i++, j++) {
			int[] temp = oid.clone();
			temp[length - 1] += i;
			outletOid.add(temp);
		}
		// After packet 2 of 3, the index reaches 3, equal to the size, so both reset and the next
		// call starts again at outlet 0.
		resetCommandIndex();
		return outletOid.toArray(new int[0][]);
	}

	private void initCommandIndex() {
		if (outletCommandSize == 0 && outletCommandIndex == 0) {
			outletCommandSize = (int) Math.ceil( (double) node.outletNumber
					/ packetSize);
		}
	}

	private void resetCommandIndex() {
		outletCommandIndex++;
		if (outletCommandIndex == outletCommandSize) {
			outletCommandSize = 0;
			outletCommandIndex = 0;
		}
	}
	
	public boolean indexEqualSize() {
		if (outletCommandIndex == outletCommandSize)
		{
			return true;
		}
			return false;
		
	}
}
