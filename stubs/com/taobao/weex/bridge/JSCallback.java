/*
 * Stand-in for the Weex SDK's JSCallback (not served by any registry): a script function handed to
 * a module method, answered with invoke.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
