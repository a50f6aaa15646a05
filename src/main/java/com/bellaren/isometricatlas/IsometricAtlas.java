/*
 * Holds the mod id under which the client event subscribers register.
 */
package com.bellaren.isometricatlas;

public final class IsometricAtlas {
    public static final String MOD_ID = "deathwithwings";

    private IsometricAtlas() {
    }
}
