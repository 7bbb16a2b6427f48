package evrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Paths;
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

import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;
import standin.PduAgent;

/**
 * Test helper: starts both PDU stand-ins afresh for each test, and makes nodes the way the host
 * does, through EvroZoMgmt.
 */
public abstract class PduTestBase {
    /**
     * Nodes are built with these addresses as SNMP_ADDRESS, and the agents are started on them.
     */
    static final String METER = "127.0.0.1";
    static final String BY_OUTLET = "127.0.0.2";

    PduAgent meterPdu;
    PduAgent byOutletPdu;

    @BeforeClass
    public static void initSnmp() throws Exception {
        // Runs once per test class, before any node is made.
        EvroZoMgmt.init();
    }

    @Before
    public void startPdus() throws IOException {
        // Each test gets agents freshly loaded from the unedited data files, so values one test
        // writes do not reach the next.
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
            // The split limit of 2 keeps any further '=' inside the value; a string with no '='
            // throws ArrayIndexOutOfBoundsException.
            String[] keyValue = property.split("=", 2);
            nodeProperties.setProperty(keyValue[0], keyValue[1]);
        }
        return nodeProperties;
    }

    static ApcPduNodeMgmt node(String... properties) throws Exception {
        // Goes through getNodeMgmtInstance as ActivatorTest does, so property validation runs and
        // a bad set throws from here.
        return (ApcPduNodeMgmt) EvroZoMgmt.getInstance().getNodeMgmtInstance(properties(properties));
    }

    static ApcPduNodeMgmt connected(String address) throws Exception {
        ApcPduNodeMgmt node = node("SNMP_ADDRESS=" + address, "SNMP_PROTOCOL=V1", "SNMP_COMMUNITY_STRING=public");
        Events events = new Events();
        node.connect(events);
        // result() rethrows a connect error, so a test fails here if the agent does not accept the
        // node.
        assertEquals(true, events.result());
        return node;
    }

    /**
     * Starts a PDU stand-in from a copy of its data file with one text replaced.
     */
    static PduAgent start(String address, String dataFile, String text, String replacement) throws IOException {
        // The temp file is deleted when the JVM exits, not when the agent stops.
        File edited = File.createTempFile("pdu", ".mib");
        edited.deleteOnExit();
        // String.replace changes every occurrence of text, not just the first.
        Files.write(edited.toPath(), new String(Files.readAllBytes(Paths.get(dataFile))).replace(text, replacement).getBytes());
        return PduAgent.start(address, edited.getPath());
    }

    interface Call {
        /**
         * Lets a test pass a node method that takes only a handler, such as late::connect.
         */
        void send(Events events) throws Exception;
    }

    /**
     * Makes the call while the PDU stand-in is held, disconnects the node, then lets the PDU
     * answer; returns the error the call reports.
     */
    static Exception disconnectedBeforeTheAnswer(PduAgent pdu, ApcPduNodeMgmt node, Call call) throws Exception {
        Events events = new Events();
        // The call and the disconnect both happen inside the block, so the disconnect comes first.
        // The disconnect gets its own Events, which keeps its answer out of the queue that error()
        // reads below.
        synchronized (pdu) {
            call.send(events);
            node.disconnect(new Events());
        }
        return events.error();
    }

    /**
     * Hands the callback an answer with an error status and no error index, as an agent gives for
     * a general error; returns the error the callback reports.
     */
    static Exception generalError(SnmpGetResponseListener callback, ApcPduNodeMgmt node) throws Exception {
        PDU pdu = new PDU();
        // The error index is left at 0.
        pdu.setErrorStatus(PDU.genErr);
        // The PDU constructor of SnmpPayloadRespBase is not public, so reflection makes it
        // accessible.
        Constructor<SnmpPayloadRespBase> answer = SnmpPayloadRespBase.class.getDeclaredConstructor(PDU.class);
        answer.setAccessible(true);
        Events events = new Events();
        CallbackContext context = new CallbackContext();
        context.node = node;
        context.callerCallback = events;
        SnmpTransmitCtx ctx = new SnmpTransmitCtx();
        // The callback finds the node and the handler to report to through ctx.userObj, so the
        // CallbackContext must be set here.
        ctx.userObj = context;
        callback.onResponse(answer.newInstance(pdu), ctx);
        return events.error();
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
            // Variables get OIDs ending .0, .1 and so on in the order given, so the parser sees
            // the values by position.
            pdu.add(new VariableBinding(new OID("1.3.6.1.4.1.318.2.3.10." + i), values[i]));
        }
        Integer32 version = new Integer32(0);
        OctetString community = new OctetString("public");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The message is a BER SEQUENCE of version 0 (SNMPv1), community "public" and the trap
        // PDU. Its header length must equal the sum of the three encoded lengths, which is
        // computed before any of them is written.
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
            // Result and error are queued as a pair, so result() and error() can tell which one
            // the call set.
            answers.add(new Object[] {result, error});
        }

        Object result() throws Exception {
            Object[] answer = next();
            if (answer[1] != null) {
                // Rethrows the call's error, so a failing call fails the test where its result is
                // read.
                throw (Exception) answer[1];
            }
            return answer[0];
        }

        Exception error() throws InterruptedException {
            Object[] answer = next();
            // A successful answer here fails the test.
            assertNotNull("an error", answer[1]);
            return (Exception) answer[1];
        }

        private Object[] next() throws InterruptedException {
            // poll returns null after 10 s, which turns a call that never answers into an
            // assertion failure instead of a hang.
            Object[] answer = answers.poll(10, TimeUnit.SECONDS);
            assertNotNull("no answer within 10 s", answer);
            return answer;
        }
    }
}
