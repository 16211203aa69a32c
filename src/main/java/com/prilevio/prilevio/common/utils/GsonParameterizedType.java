package com.prilevio.prilevio.common.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Describes List&lt;elementClass&gt;, so Gson can build a list of beans from an erased class.
 */
public class GsonParameterizedType implements ParameterizedType {

    private final Class<?> mElementClass;

    public GsonParameterizedType(Class<?> elementClass) {
        mElementClass = elementClass;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{mElementClass};
    }

    @Override
    public Type getRawType() {
        return List.class;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
