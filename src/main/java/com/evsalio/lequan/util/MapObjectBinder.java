/*
 * Builds a fresh object of the given entity's class and fills its declared fields from a map keyed
 * by lowercased field names. bindFromMap stores the entity in target, fillFields swaps target for
 * a new instance of the same class, and that new instance is returned, so the passed entity itself
 * is left untouched.
 */
package com.evsalio.lequan.util;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;

/**
 * 将map转解析基本数据并存入实体类来构造实体类
 * 需要使用实体类中全部属性
 */
public class MapObjectBinder{

    Object target;

    public MapObjectBinder() {
        super();
    }

    MapObjectBinder(Object target) {
        super();
        this.target = target;
    }

    public Object getTarget() {
        return target;
    }

    /**
     * 新建target同类型实例，按字段名(小写)从map中取值填入
     *
     * @param params
     */
    @SuppressWarnings("unchecked")
    private void fillFields(Map<String, Object> params) {
        try {
            if (target != null) {
                // Needs a no-argument constructor the code can reach; otherwise the failure
                // surfaces as a RuntimeException from the catch below.
                target = Class.forName(target.getClass().getName()).newInstance();
                // Get and set any field values
                Field[] fields = target.getClass().getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    String fieldName = field.getName();
                    // Keys must be the whole field name in lower case, e.g. field userName is read
                    // from key username; inherited fields are not visited.
                    if (params.containsKey(fieldName.toLowerCase())) {
                        Object fieldValue = params.get(fieldName.toLowerCase());
                        if (fieldValue instanceof String || fieldValue instanceof JSONObject) {
                            fieldValue = fieldValue.toString();
                        }
                        Object value = fieldValue;
                        //Double字段需要转换
                        if (field.getType() == Double.class && value != null) {
                            value = Double.parseDouble(value.toString());
                        }
                        field.setAccessible(true);
                        field.set(target, value);
                    }
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 取对象的简单类名
     *
     * @param cls
     * @return
     */
    public String getSimpleClassName(Object cls) {
        String s = cls.getClass().getName();
        return s.substring(s.lastIndexOf('.') + 1);
    }

    /**
     * 将map中的数据绑定到entity类型的新实例
     *
     * @param params
     * @param entity
     * @return
     */
    @SuppressWarnings("unchecked")
    public Object bindFromMap(Map<String, Object> params, Object entity) {
        target = entity;
        fillFields(params);
        return target;
    }

}
