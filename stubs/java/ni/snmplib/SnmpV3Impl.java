// Replacement for the SNMP library the plugin calls, working on snmp4j: an SNMP v3 client with one USM user.
package ni.snmplib;

import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;

import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;

public class SnmpV3Impl extends SnmpBaseImpl {
    private OctetString user;
    private int securityLevel;

    /**
     * secLevel 0 is noAuthNoPriv, 1 authNoPriv, 2 authPriv.
     */
    public void setUSMParam(byte secLevel, String user, SnmpAlgorithm auth, String authPass,
            SnmpAlgorithm priv, String privPass) {
        this.user = new OctetString(user);
        securityLevel = secLevel == 2 ? SecurityLevel.AUTH_PRIV : secLevel == 1 ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.NOAUTH_NOPRIV;
        usm.addUser(new UsmUser(this.user,
                secLevel > 0 ? (auth == SnmpAlgorithm.SHA ? AuthSHA.ID : AuthMD5.ID) : null,
                secLevel > 0 ? new OctetString(authPass) : null,
                secLevel > 1 ? (priv == SnmpAlgorithm.AES ? PrivAES128.ID : PrivDES.ID) : null,
                secLevel > 1 ? new OctetString(privPass) : null));
    }

    @Override
    protected Target<Address> target() {
        UserTarget<Address> target = new UserTarget<Address>(address, user, new byte[0], securityLevel);
        target.setTimeout(timeout);
        return target;
    }
}
