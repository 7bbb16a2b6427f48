// Replacement for the SNMP library the plugin calls, working on snmp4j: the variables of one SNMP v1 request.
package ni.snmplib;

import org.snmp4j.PDUv1;

public class SnmpV1PayloadReq extends SnmpPayloadReqBase {
    public SnmpV1PayloadReq() {
        super(new PDUv1());
    }
}
