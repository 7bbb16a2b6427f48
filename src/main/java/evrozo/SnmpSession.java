/*
 * Wraps either an SNMP v1 or a v3 client behind one set of request methods. A setParam overload
 * builds the matching client and records the version, and start enables requests. Each request
 * method builds a payload from OIDs or bindings and sends it to the client that the version
 * selects. getNext and set are asynchronous and report to the given listener. synGet returns its
 * response directly, and walk passes its result to an event handler. Every request method throws
 * while the session is stopped, so both setParam and start must run before any request.
 */
package evrozo;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.io.IOException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpV1Impl;
import ni.snmplib.SnmpV1PayloadReq;
import ni.snmplib.SnmpV3Impl;
import ni.snmplib.SnmpV3PayloadReq;

import org.snmp4j.smi.VariableBinding;

public class SnmpSession {
	/**
	 * Each setParam overload replaces only its own client; the other field keeps whatever it held
	 * before.
	 */
	private SnmpV1Impl v1;
	private SnmpV3Impl v3;
	/**
	 * Set to 1 by the community-string setParam and to 3 by the user-based one; any value other
	 * than 1 routes requests to the v3 client.
	 */
	protected int version;

	/**
	 * Clears the connected flag; from then on every request method throws until start is called
	 * again.
	 */
	public void stop(){
		state = false;
	}
	public void start(){
		state = true;
	}
	/**
	 * Starts false, so a new session rejects requests until start is called.
	 */
	private boolean state = false;
	/**
	 * Builds a new v1 client from the address, community string and timeout, and switches the
	 * session to version 1.
	 */
	public void setParam(String ipAddress, String communityString,
			int snmpTimeout) throws IOException {
		version = 1;
		v1 = new SnmpV1Impl();
		v1.setTimeout(snmpTimeout);
		v1.setAddress(ipAddress);
		v1.setCommunity(communityString);
	}
	/**
	 * Builds a new v3 user-based client; the security level comes from which passwords are
	 * non-null.
	 */
	public void setParam(String ipAddress, String user,
			SnmpAlgorithm authAlg, String authPass, SnmpAlgorithm privAlg,
			String privPass, int snmpTimeout) throws PluginInitializationException,
			IOException, SnmpCommunicationException,
			PluginIllegalArgumentException {
		version = 3;
		v3 = new SnmpV3Impl();
		v3.setTimeout(snmpTimeout);
		v3.setAddress(ipAddress);
		// security level: 0 = none, 1 = auth, 2 = auth + priv
		byte secLevel;
		// Example: auth and priv passwords both given gives level 2, only auth gives 1, neither
		// gives 0. A priv password without an auth password is rejected before setUSMParam runs.
		if (authPass != null) {
			if (privPass != null) {
				secLevel = 2;
			} else {
				secLevel = 1;
			}
		} else {
			if (privPass != null) {
				throw new PluginInitializationException("Auth and Priv are mismatch");
			}
			secLevel = 0;
		}
		
		v3.setUSMParam(secLevel, user, authAlg, authPass, privAlg, privPass);
	}

	/**
	 * Sends one get-next and returns at once. The callbacks later recover context from the
	 * transmit context's user object.
	 */
	public void getNext(int[] OID, SnmpGetResponseListener listener,
			CallbackContext context) throws PluginInitializationException, IOException {
		if (!state) {
			throw new PluginInitializationException("node is on disconnect mode, please connect first");
		}
		if (version == 1) {
			SnmpV1PayloadReq req = new SnmpV1PayloadReq();
			req.addVar(OID);
			v1.asynGetNext(req, listener, context);
		} else {
			SnmpV3PayloadReq req = new SnmpV3PayloadReq();
			req.addVar(OID);
			v3.asynGetNext(req, listener, context);
		}
	}
	/**
	 * Same as the single-OID form, but packs two OIDs into one request in the order given.
	 */
	public void getNext(int[] OID1, int[] OID2,
			SnmpGetResponseListener listener, CallbackContext context) throws PluginInitializationException, IOException {
		if (!state) {
			throw new PluginInitializationException("node is on disconnect mode, please connect first");
		}
		if (version == 1) {
			SnmpV1PayloadReq req = new SnmpV1PayloadReq();
			req.addVar(OID1);
			req.addVar(OID2);
			v1.asynGetNext(req, listener, context);
		} else {
			SnmpV3PayloadReq req = new SnmpV3PayloadReq();
			req.addVar(OID1);
			req.addVar(OID2);
			v3.asynGetNext(req, listener, context);
		}
	}
	/**
	 * Packs every row of the array into one get-next, in array order; for an empty array the loop
	 * adds nothing.
	 */
	public void getNext(int[][] OID,
			SnmpGetResponseListener listener, CallbackContext context) throws PluginInitializationException, IOException {
		if (!state) {
			throw new PluginInitializationException("node is on disconnect mode, please connect first");
		}
		if (version == 1) {
			SnmpV1PayloadReq req = new SnmpV1PayloadReq();
			for (int i = 0; i < OID.length; i++) {
				req.addVar(OID[i]);
			}
			v1.asynGetNext(req, listener, context);
		} else {
			SnmpV3PayloadReq req = new SnmpV3PayloadReq();
			for (int i = 0; i < OID.length; i++) {
				req.addVar(OID[i]);
			}
			v3.asynGetNext(req, listener, context);
		}
	}
	
	/**
	 * Blocking get of all the given OIDs in one request. The client's response is returned to the
	 * caller instead of going to a listener.
	 */
	public SnmpPayloadRespBase synGet(int[][] OID
			) throws PluginInitializationException, IOException, SnmpCommunicationException {
		if (!state) {
			throw new PluginInitializationException("node is on disconnect mode, please connect first");
		}
		if (version == 1) {
			SnmpV1PayloadReq req = new SnmpV1PayloadReq();
			for (int i = 0; i < OID.length; i++) {
				req.addVar(OID[i]);
			}
			return v1.get(req);
		} else {
			SnmpV3PayloadReq req = new SnmpV3PayloadReq();
			for (int i = 0; i < OID.length; i++) {
				req.addVar(OID[i]);
			}
			return v3.get(req);
		}
	}
	
	/**
	 * Sends one asynchronous set carrying the given binding as its only variable.
	 */
	public void set(VariableBinding vb,
			SnmpGetResponseListener listener, CallbackContext context) throws PluginInitializationException, IOException {
		
		if (!state) {
			throw new PluginInitializationException("node is on disconnect mode, please connect first");
		}
		if (version == 1) {
			SnmpV1PayloadReq req = new SnmpV1PayloadReq();
			req.addVar(vb);
			v1.asynSet(req, listener, context);
		} else {
			SnmpV3PayloadReq req = new SnmpV3PayloadReq();
			req.addVar(vb);
			v3.asynSet(req, listener, context);
		}
	}
	
	/**
	 * Walks from the binding's OID and calls the handler in this thread, after the walk returns,
	 * with a null error.
	 */
	public void walk(VariableBinding vb,	NodeCommEventHandler nceh
		 ) throws PluginInitializationException, IOException {
		if (!state) {
			throw new PluginInitializationException("node is on disconnect mode, please connect first");
		}
		if (version == 1) {
			SnmpV1PayloadReq req = new SnmpV1PayloadReq();
			req.addVar(vb);
			nceh.handleEvent(v1.walk(req, vb.getOid()), null);
		} else {
			SnmpV3PayloadReq req = new SnmpV3PayloadReq();
			req.addVar(vb);
			nceh.handleEvent(v3.walk(req, vb.getOid()), null);
		}
	}
}
