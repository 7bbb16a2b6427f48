/*
 * Names of the requests that a CallbackContext's action field can record.
 */
package evrozo;

public enum Operation { 
        CONNECT 
    ,   GETPOWER 
    ,   GETDEVICEDATA
    ,   GETOUTLETSTATE 
    ,   GETOUTLETCURRENT
    ,   GETOUTLETPOWER
}
