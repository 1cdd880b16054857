package com.norbeza.pickup.bean;

/**
 * Fields every backend answer carries: error_code 0 means success.
 */
public class BaseData {
    public int error_code;
    public String message;
}
