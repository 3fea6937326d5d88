/*
 * Holds the app's custom permission name string as a compile-time constant.
 */
package com.velnono.shengduoduo;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.velnono.shengduoduo.permission.JPUSH_MESSAGE";
    }
}
