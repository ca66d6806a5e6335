/*
 * Declares the same nested permission constant, holding exactly the same string as the other
 * package's Manifest class.
 */
package net.ixsafen.plugins.playgameservices;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.obvilor.chameleonrun.permission.C2D_MESSAGE";
    }
}
