/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.adjust.sdk;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.obterex.fruitscoot.permission.C2D_MESSAGE";
    }
}
