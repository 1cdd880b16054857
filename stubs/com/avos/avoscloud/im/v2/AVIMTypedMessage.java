package com.avos.avoscloud.im.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for LeanCloud's AVIMTypedMessage (not served by any registry): a message whose content
 * is JSON made of its type number ("_lctype", from its AVIMMessageType) and its AVIMMessageField
 * fields; received content is turned back into the class registered for the type.
 */
public class AVIMTypedMessage extends AVIMMessage {
    public int getMessageType() {
        AVIMMessageType type = getClass().getAnnotation(AVIMMessageType.class);
        return type == null ? 0 : type.type();
    }

    @Override
    public String getContent() {
        JSONObject json = new JSONObject();
        json.put("_lctype", getMessageType());
        try {
            for (Field f : fields()) {
                json.put(f.getAnnotation(AVIMMessageField.class).name(), f.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return JSON.toJSONString(json);
    }

    @Override
    public void setContent(String content) {
        JSONObject json = JSON.parseObject(content);
        try {
            for (Field f : fields()) {
                Object value = json.get(f.getAnnotation(AVIMMessageField.class).name());
                if (value != null && !f.getType().isInstance(value)) {
                    value = TypeUtils.cast(value, f.getGenericType(), ParserConfig.getGlobalInstance());
                }
                if (value != null || !f.getType().isPrimitive()) {
                    f.set(this, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<Field> fields() {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = getClass(); c != AVIMTypedMessage.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(AVIMMessageField.class) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }
}
