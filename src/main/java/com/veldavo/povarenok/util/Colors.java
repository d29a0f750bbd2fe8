/*
 * Pairs each note colour with a stored number, an ARGB line colour and a paler ARGB body colour;
 * get maps a saved number back to its colour.
 */
package com.veldavo.povarenok.util;

import java.util.Random;

/**
 * Colours of the shopping-list notes: the line colour and the lighter body colour.
 */
public enum Colors {
    RED(0, 0xFFEF5350, 0xFFFFEBEE),
    GREEN(1, 0xFF66BB6A, 0xFFE8F5E9),
    BLUE(2, 0xFF42A5F5, 0xFFE3F2FD),
    YELLOW(3, 0xFFFFCA28, 0xFFFFF8E1);

    private final int number;
    private final int colorInt;
    private final int subColor;

    Colors(int number, int colorInt, int subColor) {
        this.number = number;
        this.colorInt = colorInt;
        this.subColor = subColor;
    }

    /**
     * A new Random on each call picks any of the four colours with equal chance.
     */
    public static Colors getRandom() {
        return values()[new Random().nextInt(values().length)];
    }

    /**
     * An unknown number gives the first colour.
     */
    public static Colors get(int number) {
        // Linear search by number; 2 gives BLUE, and 7 falls through to RED.
        for (Colors color : values()) {
            if (color.number == number) {
                return color;
            }
        }
        return values()[0];
    }

    public int getNumber() {
        return number;
    }

    public int getColorInt() {
        return colorInt;
    }

    public int getSubColor() {
        return subColor;
    }
}
