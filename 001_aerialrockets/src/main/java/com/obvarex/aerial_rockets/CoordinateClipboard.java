package com.obvarex.aerial_rockets;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads block coordinates from pasted text such as "120 64 -300", "X: 120 / Z: -300" or a
 * teleport command. Two numbers are X and Z; three are X, Y and Z. Decimals are floored.
 */
public final class CoordinateClipboard {
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(?:\\.\\d+)?");

    private CoordinateClipboard() {
    }

    public record Coordinates(int x, Integer y, int z) {
    }

    /**
     * Throws IllegalArgumentException with a message meant for the player.
     */
    public static Coordinates parse(String text) {
        if (text == null || text.isBlank()) throw new IllegalArgumentException("Clipboard is empty");
        List<Integer> values = new ArrayList<>();
        Matcher matcher = NUMBER.matcher(text);
        while (matcher.find()) {
            double value = Double.parseDouble(matcher.group());
            if (Math.abs(value) > Integer.MAX_VALUE) throw new IllegalArgumentException("Clipboard coordinates are out of range");
            values.add((int) Math.floor(value));
        }
        return switch (values.size()) {
            case 2 -> new Coordinates(values.get(0), null, values.get(1));
            case 3 -> new Coordinates(values.get(0), values.get(1), values.get(2));
            default -> throw new IllegalArgumentException("Clipboard needs X Z or X Y Z coordinates");
        };
    }
}
