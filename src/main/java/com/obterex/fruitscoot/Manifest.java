/*
 * Holds the same C2D_MESSAGE permission constant as com.adjust.sdk.Manifest.
 */
package com.obterex.fruitscoot;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.obterex.fruitscoot.permission.C2D_MESSAGE";
    }
}
