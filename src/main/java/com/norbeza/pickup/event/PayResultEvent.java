/*
 * Event carrying a payment method and its result as two public strings, both set in the
 * constructor.
 */
package com.norbeza.pickup.event;

public class PayResultEvent implements IEvent{
    public String payMethod;
    public String payResult;


    public PayResultEvent(String payMethod,String payResult) {
        this.payMethod = payMethod;
        this.payResult = payResult;
    }
}
