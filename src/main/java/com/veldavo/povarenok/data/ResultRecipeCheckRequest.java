package com.veldavo.povarenok.data;

/**
 * The server's answer whether a recipe is in the cookbook: 1 when it is.
 */
public class ResultRecipeCheckRequest {

    private int exists;

    public int getExists() {
        return exists;
    }
}
