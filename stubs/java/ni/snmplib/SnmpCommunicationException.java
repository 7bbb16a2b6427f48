// Replacement for the SNMP library the plugin calls, working on snmp4j: a request that got no answer.
package ni.snmplib;

import java.io.IOException;

public class SnmpCommunicationException extends IOException {
    public enum SnmpCommunicationExceptionReason { TIME_OUT }

    private final SnmpCommunicationExceptionReason reason;

    public SnmpCommunicationException(SnmpCommunicationExceptionReason reason, String message) {
        super(message);
        this.reason = reason;
    }

    public SnmpCommunicationExceptionReason getReason() {
        return reason;
    }
}
