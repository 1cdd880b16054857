/*
 * Response wrapper holding an error code, type and message, plus a nested conv_id.
 */
package com.norbeza.pickup.result;

public class ConversationIdResult {

    public DatEntity data;
    public int error_code;
    public String error_type;
    public String message;

    public class DatEntity {
        public String conv_id;
    }
}
