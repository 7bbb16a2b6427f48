// Replacement for the SNMP library the plugin calls, working on snmp4j: one shared SNMP session,
// and the client of one device that SnmpV1Impl and SnmpV3Impl build on.
package ni.snmplib;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.CounterSupport;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public abstract class SnmpBaseImpl {
    static Snmp snmp;
    static USM usm;

    protected Address address;
    protected long timeout;

    /**
     * Opens the session every client sends through, with a USM of its own.
     */
    public static void init() throws IOException {
        SecurityProtocols protocols = new SecurityProtocols(SecurityProtocols.SecurityProtocolSet.maxCompatibility);
        usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID()), 0);
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv3(usm.getLocalEngineID().getValue(), null, protocols,
                SecurityModels.getCollection(new SecurityModel[] {usm}), CounterSupport.getInstance()));
        snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
        snmp.listen();
    }

    public static void fina() throws IOException {
        snmp.close();
    }

    public void setTimeout(int seconds) {
        timeout = seconds * 1000L;
    }

    /**
     * The device is reached on the SNMP port of this host.
     */
    public void setAddress(String host) throws IOException {
        address = new UdpAddress(InetAddress.getByName(host), 161);
    }

    protected abstract Target<Address> target();

    public void asynGetNext(SnmpPayloadReqBase req, SnmpGetResponseListener listener, Object userObj) throws IOException {
        send(req, PDU.GETNEXT, listener, userObj);
    }

    public void asynSet(SnmpPayloadReqBase req, SnmpGetResponseListener listener, Object userObj) throws IOException {
        send(req, PDU.SET, listener, userObj);
    }

    private void send(SnmpPayloadReqBase req, int type, final SnmpGetResponseListener listener, Object userObj) throws IOException {
        req.pdu.setType(type);
        snmp.send(req.pdu, target(), userObj, new ResponseListener() {
            @Override
            public <A extends Address> void onResponse(ResponseEvent<A> event) {
                ((Snmp) event.getSource()).cancel(event.getRequest(), this);
                SnmpTransmitCtx ctx = new SnmpTransmitCtx();
                ctx.userObj = event.getUserObject();
                ctx.error = event.getError();
                if (ctx.error == null && event.getResponse() == null) {
                    ctx.error = timedOut();
                }
                listener.onResponse(ctx.error == null ? new SnmpPayloadRespBase(event.getResponse()) : null, ctx);
            }
        });
    }

    /**
     * Blocking get; throws when no answer comes before the timeout.
     */
    public SnmpPayloadRespBase get(SnmpPayloadReqBase req) throws IOException, SnmpCommunicationException {
        req.pdu.setType(PDU.GET);
        return new SnmpPayloadRespBase(answer(req.pdu));
    }

    /**
     * Get-next from root until the answer leaves the subtree or the device has no next object.
     */
    public List<VariableBinding> walk(SnmpPayloadReqBase req, OID root) throws IOException {
        List<VariableBinding> result = new ArrayList<VariableBinding>();
        req.pdu.setType(PDU.GETNEXT);
        while (true) {
            PDU response = answer(req.pdu);
            if (response.getErrorStatus() != PDU.noError || response.size() == 0
                    || !response.get(0).getOid().startsWith(root) || response.get(0).isException()) {
                return result;
            }
            result.add(response.get(0));
            req.pdu.get(0).setOid(response.get(0).getOid());
            req.pdu.setRequestID(new Integer32(0));
        }
    }

    private PDU answer(PDU request) throws IOException, SnmpCommunicationException {
        ResponseEvent<Address> event = snmp.send(request, target());
        if (event.getError() != null) {
            throw new IOException(event.getError());
        }
        if (event.getResponse() == null) {
            throw timedOut();
        }
        return event.getResponse();
    }

    private SnmpCommunicationException timedOut() {
        return new SnmpCommunicationException(SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT,
                "no answer from " + address + " within " + timeout + " ms");
    }
}
