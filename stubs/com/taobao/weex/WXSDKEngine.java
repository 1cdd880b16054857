/*
 * Stand-in for the Weex SDK's WXSDKEngine (not served by any registry): keeps the registered modules
 * and the nav-bar setter, and is the bridge's side of a page's module calls: callModuleMethod calls
 * a module's @JSMethod by name, as a page's script does.
 */
package com.taobao.weex;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> sModules = new ConcurrentHashMap<>();
    private static Application sApplication;
    private static IActivityNavBarSetter sNavBarSetter;

    public static void initialize(Application application) {
        sApplication = application;
    }

    public static void registerModule(String name, Class<? extends WXModule> moduleClass) {
        sModules.put(name, moduleClass);
    }

    public static void setActivityNavBarSetter(IActivityNavBarSetter setter) {
        sNavBarSetter = setter;
    }

    /**
     * Calls the @JSMethod `method` of the module registered as `module` on the page's own module
     * object (made on first use, with mWXSDKInstance set). A String or Map parameter takes a JSON
     * argument (a JSON text, or a Map/List that is sent as JSON); a JSCallback parameter takes the
     * page's callback id and gets a SimpleJSCallback answering that page. Missing arguments are null.
     */
    public static void callModuleMethod(WXSDKInstance instance, String module, String method, Object... args) {
        if (sApplication == null) {
            throw new IllegalStateException("WXSDKEngine is not initialized");
        }
        Class<? extends WXModule> type = sModules.get(module);
        if (type == null) {
            throw new IllegalArgumentException("no module " + module);
        }
        for (Method m : type.getMethods()) {
            if (!m.getName().equals(method) || !m.isAnnotationPresent(JSMethod.class)) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length && i < args.length; i++) {
                values[i] = convert(instance, types[i], args[i]);
            }
            try {
                WXModule target = instance.mModules.get(module);
                if (target == null) {
                    target = type.newInstance();
                    target.mWXSDKInstance = instance;
                    instance.mModules.put(module, target);
                }
                m.invoke(target, values);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            return;
        }
        throw new IllegalArgumentException("no @JSMethod " + module + "." + method);
    }

    private static Object convert(WXSDKInstance instance, Class<?> type, Object arg) {
        if (arg == null || type.isInstance(arg)) {
            return arg;
        }
        if (type == JSCallback.class) {
            return new SimpleJSCallback(instance.getInstanceId(), String.valueOf(arg));
        }
        if (type == String.class) {
            return JSON.toJSONString(arg);
        }
        if (type == Map.class && arg instanceof String) {
            return JSON.parseObject((String) arg);
        }
        return arg;
    }
}
