/*
 * Plain holder for a user's id, access token, jump flag and profile details.
 */
package com.norbeza.pickup.bean;

public class UserInfo {
    public String cust_id;
    public String access_token;
    public boolean jump;
    public String name;
    public String email;
    public String avatar;
    public String mobile;

}
