// Replacement for the SNMP library the plugin calls, working on snmp4j: decodes one SNMPv1 trap message with snmp4j's BER.
package ni.snmplib;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.snmp4j.PDUv1;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

public class SnmpTrapParser {
    private final PDUv1 pdu = new PDUv1();

    /**
     * The message is a sequence of version, community and the trap PDU.
     */
    public SnmpTrapParser(byte[] raw) throws IOException {
        BERInputStream in = new BERInputStream(ByteBuffer.wrap(raw));
        BER.decodeHeader(in, new BER.MutableByte());
        new Integer32().decodeBER(in);
        new OctetString().decodeBER(in);
        pdu.decodeBER(in);
    }

    public int getGenericTrap() {
        return pdu.getGenericTrap();
    }

    public int getSpecificTrap() {
        return pdu.getSpecificTrap();
    }

    public String getAgentAddr() {
        return pdu.getAgentAddress().toString();
    }

    public VariableBinding getVariable(int i) {
        return i < pdu.size() ? pdu.get(i) : null;
    }
}
