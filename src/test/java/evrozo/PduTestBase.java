package evrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.asn1.BER;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

import standin.PduAgent;

/**
 * Test helper: starts both PDU stand-ins afresh for each test, and makes nodes the way the host
 * does, through EvroZoMgmt.
 */
public abstract class PduTestBase {
    static final String METER = "127.0.0.1";
    static final String BY_OUTLET = "127.0.0.2";

    PduAgent meterPdu;
    PduAgent byOutletPdu;

    @BeforeClass
    public static void initSnmp() throws Exception {
        EvroZoMgmt.init();
    }

    @Before
    public void startPdus() throws IOException {
        meterPdu = PduAgent.start(METER, "stubs/pdu/meter-rack.mib");
        byOutletPdu = PduAgent.start(BY_OUTLET, "stubs/pdu/meter-by-outlet.mib");
    }

    @After
    public void stopPdus() throws IOException {
        meterPdu.stop();
        byOutletPdu.stop();
    }

    static Properties properties(String... properties) {
        Properties nodeProperties = new Properties();
        for (String property : properties) {
            String[] keyValue = property.split("=", 2);
            nodeProperties.setProperty(keyValue[0], keyValue[1]);
        }
        return nodeProperties;
    }

    static ApcPduNodeMgmt node(String... properties) throws Exception {
        return (ApcPduNodeMgmt) EvroZoMgmt.getInstance().getNodeMgmtInstance(properties(properties));
    }

    static ApcPduNodeMgmt connected(String address) throws Exception {
        ApcPduNodeMgmt node = node("SNMP_ADDRESS=" + address, "SNMP_PROTOCOL=V1", "SNMP_COMMUNITY_STRING=public");
        Events events = new Events();
        node.connect(events);
        assertEquals(true, events.result());
        return node;
    }

    /**
     * An SNMPv1 trap message from 127.0.0.1 whose variables hold the values given.
     */
    static byte[] trap(int genericTrap, int specificTrap, Variable... values) throws IOException {
        PDUv1 pdu = new PDUv1();
        pdu.setType(PDU.V1TRAP);
        pdu.setEnterprise(new OID("1.3.6.1.4.1.318"));
        pdu.setAgentAddress(new IpAddress("127.0.0.1"));
        pdu.setGenericTrap(genericTrap);
        pdu.setSpecificTrap(specificTrap);
        for (int i = 0; i < values.length; i++) {
            pdu.add(new VariableBinding(new OID("1.3.6.1.4.1.318.2.3.10." + i), values[i]));
        }
        Integer32 version = new Integer32(0);
        OctetString community = new OctetString("public");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BER.encodeHeader(out, BER.SEQUENCE, version.getBERLength() + community.getBERLength() + pdu.getBERLength());
        version.encodeBER(out);
        community.encodeBER(out);
        pdu.encodeBER(out);
        return out.toByteArray();
    }

    /**
     * Keeps what each call hands its handler, for the test to wait on.
     */
    static class Events implements NodeCommEventHandler {
        private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();

        @Override
        public void handleEvent(Object result, Exception error) {
            answers.add(new Object[] {result, error});
        }

        Object result() throws Exception {
            Object[] answer = next();
            if (answer[1] != null) {
                throw (Exception) answer[1];
            }
            return answer[0];
        }

        Exception error() throws InterruptedException {
            Object[] answer = next();
            assertNotNull("an error", answer[1]);
            return (Exception) answer[1];
        }

        private Object[] next() throws InterruptedException {
            Object[] answer = answers.poll(10, TimeUnit.SECONDS);
            assertNotNull("no answer within 10 s", answer);
            return answer;
        }
    }
}
