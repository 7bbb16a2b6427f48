// Replacement for the SNMP library the plugin calls, working on snmp4j: an SNMP v1 client.
package ni.snmplib;

import org.snmp4j.CommunityTarget;
import org.snmp4j.Target;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;

public class SnmpV1Impl extends SnmpBaseImpl {
    private String community;

    public void setCommunity(String community) {
        this.community = community;
    }

    @Override
    protected Target<Address> target() {
        CommunityTarget<Address> target = new CommunityTarget<Address>(address, new OctetString(community));
        target.setVersion(SnmpConstants.version1);
        target.setTimeout(timeout);
        return target;
    }
}
