package com.evbefen.xiaomi.protocol;

/**
 * Marks the requests that filter by truck type.
 */
public interface TruckType {
}
