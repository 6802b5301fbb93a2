/*
 * Holds custom permission names as string constants, each prefixed with this package name and
 * grouped in the nested permission class, so code can refer to them as Manifest.permission.NAME.
 */
package com.evmeto.musicnotation;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.evmeto.musicnotation.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.evmeto.musicnotation.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.evmeto.musicnotation.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.evmeto.musicnotation.permission.PUSH_WRITE_PROVIDER";
        public static final String XGPUSH_RECEIVE = "com.evmeto.musicnotation.permission.XGPUSH_RECEIVE";
    }
}
