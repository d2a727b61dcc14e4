/*
 * Map of parsed path parameters; integer returns a Number value as an int and throws for anything
 * else.
 */
package com.nornetec.choros.apis;

import java.util.Map;

interface PathParamMap<T, T1> extends Map<T, T1> {
    default int integer(T key) {
        T1 value = get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        throw new RuntimeException("Key " + key + " did not point to a number");
    }
}
