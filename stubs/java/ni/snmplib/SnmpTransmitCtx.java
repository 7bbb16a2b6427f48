// Replacement for the SNMP library the plugin calls, working on snmp4j: the caller's object and the failure of one
// asynchronous request.
package ni.snmplib;

public class SnmpTransmitCtx {
    public Object userObj;
    public Exception error;
}
