/*
 * Holds user identity, token and profile values in public fields with no logic; jump and
 * is_publish_roommate are its only non-string fields.
 */
package com.norbeza.pickup.result;

public class AccessTokenResult {
    public String cust_id;
    public String avatar;
    public String name;
    public String type;
    public String norbeza_token;
    public String access_token;
    public String email;
    public String mobile;
    public boolean jump;
    public String customerServiceId;
    public String im_cust_id;
    public int is_publish_roommate;

}
