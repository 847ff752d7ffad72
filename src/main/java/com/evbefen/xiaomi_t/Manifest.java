/*
 * Defines one custom permission name as a string constant.
 */
package com.evbefen.xiaomi_t;

/**
 * 自定义 权限
 */
public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE="com.evbefen.xiaomi_t.permission.JPUSH_MESSAGE";
    }
}
