/*
 * Answer of a certification upload: data holds the stored file's url and numeric id. error_code
 * and message have no getters, so callers can read only data.
 */
package com.norbeza.pickup.result;

public class UpdateCertificationResult {

    private DataBean data;
    private int error_code;
    private String message;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;
        private int file_id;

        public String getUrl() {
            return url;
        }

        public int getFile_id() {
            return file_id;
        }
    }
}
