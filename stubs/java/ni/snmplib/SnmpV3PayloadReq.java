// Replacement for the SNMP library the plugin calls, working on snmp4j: the variables of one SNMP v3 request.
package ni.snmplib;

import org.snmp4j.ScopedPDU;

public class SnmpV3PayloadReq extends SnmpPayloadReqBase {
    public SnmpV3PayloadReq() {
        super(new ScopedPDU());
    }
}
