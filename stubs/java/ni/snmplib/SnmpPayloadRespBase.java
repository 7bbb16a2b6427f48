// Replacement for the SNMP library the plugin calls, working on snmp4j: the answer to one request.
package ni.snmplib;

import org.snmp4j.PDU;
import org.snmp4j.smi.VariableBinding;

public class SnmpPayloadRespBase {
    private final PDU pdu;

    SnmpPayloadRespBase(PDU pdu) {
        this.pdu = pdu;
    }

    public int getErrorIndex() {
        return pdu.getErrorIndex();
    }

    public int getErrorStatus() {
        return pdu.getErrorStatus();
    }

    public String getErrorText() {
        return pdu.getErrorStatusText();
    }

    public int getVariableNumber() {
        return pdu.size();
    }

    public VariableBinding getVariable(int i) {
        return pdu.get(i);
    }
}
