// Replacement for the SNMP library the plugin calls, working on snmp4j: the variables of one request.
package ni.snmplib;

import org.snmp4j.PDU;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public abstract class SnmpPayloadReqBase {
    final PDU pdu;

    SnmpPayloadReqBase(PDU pdu) {
        this.pdu = pdu;
    }

    public void addVar(int[] oid) {
        pdu.add(new VariableBinding(new OID(oid)));
    }

    public void addVar(VariableBinding vb) {
        pdu.add(vb);
    }
}
