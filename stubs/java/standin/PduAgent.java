// Stand-in for the PDU device: an SNMP v1 and v3 agent on UDP port 161 of a loopback address,
// serving one PDU's objects from a data file (stubs/pdu/*.mib). Runs until killed.
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.CounterSupport;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class PduAgent implements CommandResponder {
    private final TreeMap<OID, Variable> objects = new TreeMap<OID, Variable>();
    private OctetString community;
    private Snmp snmp;

    public static void main(String[] args) throws Exception {
        start(args[0], args[1]);
        System.out.println("PDU stand-in answering SNMP on " + args[0] + "/161 from " + args[1]);
        Thread.currentThread().join();
    }

    /**
     * Reads the data file and answers on address/161 until stop().
     */
    public static PduAgent start(String address, String dataFile) throws IOException {
        PduAgent agent = new PduAgent();
        SecurityProtocols protocols = new SecurityProtocols(SecurityProtocols.SecurityProtocolSet.maxCompatibility);
        byte[] engineId = MPv3.createLocalEngineID(new OctetString("pdu " + address));
        USM usm = new USM(protocols, new OctetString(engineId), 0);
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            String[] field = line.trim().split("\\s+", 3);
            if (field[0].isEmpty() || field[0].startsWith("#")) {
                continue;
            }
            if (field[0].equals("community")) {
                agent.community = new OctetString(field[1]);
            } else if (field[0].equals("user")) {
                String[] user = line.trim().split("\\s+");
                usm.addUser(new UsmUser(new OctetString(user[1]), user[2].equals("SHA") ? AuthSHA.ID : AuthMD5.ID,
                        new OctetString(user[3]), user[4].equals("AES") ? PrivAES128.ID : PrivDES.ID, new OctetString(user[5])));
            } else {
                agent.objects.put(new OID(field[0]), value(field[1], field.length > 2 ? field[2] : ""));
            }
        }
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv3(engineId, null, protocols,
                SecurityModels.getCollection(new SecurityModel[] {usm}), CounterSupport.getInstance()));
        agent.snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress(address + "/161")));
        agent.snmp.addCommandResponder(agent);
        agent.snmp.listen();
        return agent;
    }

    private static Variable value(String type, String text) {
        switch (type) {
            case "integer":
                return new Integer32(Integer.parseInt(text));
            case "string":
                return new OctetString(text);
            case "ipaddress":
                return new IpAddress(text);
            case "hex":
                return text.isEmpty() ? new OctetString() : OctetString.fromHexString(text);
            default:
                throw new IllegalArgumentException("unknown type " + type);
        }
    }

    public void stop() throws IOException {
        snmp.close();
    }

    /**
     * The value the object holds now, or null.
     */
    public synchronized Variable get(String oid) {
        return objects.get(new OID(oid));
    }

    @Override
    public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        int type = request == null ? 0 : request.getType();
        // GETBULK requests get no answer here, though an SNMPv3 agent answers them.
        if ((type != PDU.GET && type != PDU.GETNEXT && type != PDU.SET)
                || (event.getMessageProcessingModel() == MessageProcessingModel.MPv1
                    && !community.equals(new OctetString(event.getSecurityName())))) {
            return;
        }
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        answer(response, type);
        if (response.getErrorStatus() != PDU.noError) {
            response.setVariableBindings(request.getVariableBindings());
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                    event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
                    event.getStateReference(), new StatusInformation());
        } catch (MessageException e) {
            System.err.println("PDU stand-in could not answer: " + e.getMessage());
        }
        event.setProcessed(true);
    }

    /**
     * GET answers each object, GETNEXT the next one in OID order; SET writes only existing objects
     * with a value of their own type, all or none.
     */
    private synchronized void answer(PDU response, int type) {
        for (int i = 0; i < response.size(); i++) {
            VariableBinding vb = response.get(i);
            OID oid = type == PDU.GETNEXT ? objects.higherKey(vb.getOid()) : vb.getOid();
            Variable held = oid == null ? null : objects.get(oid);
            if (held == null) {
                // A v3 request gets noSuchName as its error status here; under SNMPv2 rules the
                // status stays clear and the binding holds noSuchObject, noSuchInstance or
                // endOfMibView.
                response.setErrorStatus(PDU.noSuchName);
            } else if (type == PDU.SET && held.getSyntax() != vb.getVariable().getSyntax()) {
                // A v3 SET of the wrong type gets badValue here; SNMPv2 rules answer wrongType.
                response.setErrorStatus(PDU.badValue);
            } else if (type != PDU.SET) {
                vb.setOid(oid);
                vb.setVariable((Variable) held.clone());
            }
            if (response.getErrorStatus() != PDU.noError) {
                response.setErrorIndex(i + 1);
                return;
            }
        }
        if (type == PDU.SET) {
            for (VariableBinding vb : response.getVariableBindings()) {
                objects.put(vb.getOid(), vb.getVariable());
            }
        }
    }
}
