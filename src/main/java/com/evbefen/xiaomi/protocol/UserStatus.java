package com.evbefen.xiaomi.protocol;

/**
 * Marks the data that carries a user_status.
 */
public interface UserStatus {
}
