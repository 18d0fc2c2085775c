/*
 * Holds one constant: the name of the app's custom JPUSH_MESSAGE permission.
 */
package com.pelmelio.sylvanas;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.pelmelio.sylvanas.permission.JPUSH_MESSAGE";
    }
}
