/*
 * Defines the custom C2D_MESSAGE permission name as a string constant.
 */
package com.obvilor.chameleonrun;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obvilor.chameleonrun.permission.C2D_MESSAGE";
    }
}
