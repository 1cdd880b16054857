package com.norbeza.pickup.result;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the pay endpoint: the WeChat payment request for one order.
 */
public class PayResult {

    public DataBean data;
    public int error_code;
    public String message;

    public class DataBean {
        public String appid;
        public String partnerid;
        public String prepayid;
        @SerializedName("package")
        public String packageX;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
