/*
 * The Efun SDK stand-in's own base of its request entities: each keeps what it is given, in
 * order, so that the stand-in can log what a request carries.
 */
package com.efun.sdk.entrance.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class StubEntity {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    final void put(String name, Object value) {
        values.put(name, value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + values;
    }

}
