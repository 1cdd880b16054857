/*
 * Answer of a picture upload: the JSON key "url" is read into urlX through the Gson annotation,
 * and only data has a getter.
 */
package com.norbeza.pickup.result;

import com.google.gson.annotations.SerializedName;

public class UpdatePicResult {

    private DataBean data;
    private int error_code;
    private String message;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("url")
        private String urlX;

        public String getUrlX() {
            return urlX;
        }
    }
}
