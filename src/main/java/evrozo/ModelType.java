/*
 * The two model families ConnectCallback chooses between from the reply's model OID.
 */
package evrozo;

public enum ModelType { 
      METER_RACK_PDU
    , METER_BY_OUTLET_RACK_PDU
}
