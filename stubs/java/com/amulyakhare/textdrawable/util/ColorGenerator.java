/*
 * Stand-in for TextDrawable's ColorGenerator (not served by any registry): picks a colour from a
 * fixed palette by the key's hash, so the same key always gets the same colour.
 */
package com.amulyakhare.textdrawable.util;

import java.util.Arrays;
import java.util.List;

public class ColorGenerator {

    public static ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
            0xffc62828, 0xff6a1b9a, 0xff283593, 0xff0277bd,
            0xff00695c, 0xff2e7d32, 0xffef6c00, 0xff4e342e));

    private final List<Integer> colors;

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors.get(Math.abs(key.hashCode() % colors.size()));
    }
}
