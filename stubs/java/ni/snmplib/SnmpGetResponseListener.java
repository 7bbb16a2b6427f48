// Replacement for the SNMP library the plugin calls, working on snmp4j: what an asynchronous request calls back.
package ni.snmplib;

public interface SnmpGetResponseListener {
    void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx);
}
