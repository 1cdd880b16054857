/*
 * Holds a payment method parameter, its order id and a redirect URL.
 */
package com.norbeza.pickup.bean;

public class PayMethodBean {

    public String method_param;
    public String order_id;
    public String redirect_url;
}
