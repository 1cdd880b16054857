/*
 * Stand-in for the Weex SDK's JSMethod (not served by any registry): marks a module method that a
 * script page may call through WXSDKEngine.callModuleMethod.
 */
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
}
