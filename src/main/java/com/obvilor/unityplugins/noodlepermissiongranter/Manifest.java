/*
 * Exposes one permission name as a compile-time string constant, read as
 * Manifest.permission.C2D_MESSAGE.
 */
package com.obvilor.unityplugins.noodlepermissiongranter;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.obvilor.chameleonrun.permission.C2D_MESSAGE";
    }
}
