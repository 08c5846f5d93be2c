package com.dorrevex.printerzips.controller.util;

/**
 * A dotted version such as "2.2.3". compareTo gives 1 when this version is newer, -1 when older
 * and 0 when equal; missing parts count as 0 ("1.2" equals "1.2.0"). Each part is read from its
 * leading digits, so "2b" counts as 2, and a part without digits, or "", counts as 0.
 */
public class VersionUtils implements Comparable<VersionUtils> {

    private final int[] parts;

    public VersionUtils(String version) {
        String[] texts = version == null ? new String[0] : version.trim().split("\\.");
        parts = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            parts[i] = leadingNumber(texts[i].trim());
        }
    }

    private static int leadingNumber(String text) {
        int end = 0;
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        if (end == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(text.substring(0, end));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public int compareTo(VersionUtils other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine > theirs ? 1 : -1;
            }
        }
        return 0;
    }
}
