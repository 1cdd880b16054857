/*
 * Wraps a single string naming a photo upload type.
 */
package com.norbeza.pickup.bean;

public class UploadPhotoTypeBean {
    public String type;
}
