/*
 * Field-less marker event that carries only its type, for matching with instanceof.
 */
package com.norbeza.pickup.event;

/*
* 上传成功事件
* */

public class UploadSuccessEvent implements IEvent{
    public UploadSuccessEvent() {
    }
}
