/*
 * Holds a custom permission name string as a constant.
 */
package com.obrivia.mobile;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.obrivia.mobile.permission.JPUSH_MESSAGE";
    }
}
