/*
 * Holds a string together with its parts around '#'. Building from text splits it, building from
 * two parts joins them, and both match methods compare only the joined text.
 */
package com.gt.fido.uafv1.core;

/**
 * Two values joined by a '#' delimiter.
 */
public class DelimitedPair {
    private String joined, first, second;

    public DelimitedPair(String source) {
        this.joined = source;
        try {
            // Parts after the second are ignored: "a#b#c" gives "a" and "b" while joined keeps the
            // whole text. Text without '#' throws on vals[1], leaving second null. Null text
            // leaves all fields null.
            String[] vals = source.split("#");
            this.first = vals[0];
            this.second = vals[1];
        } catch (Exception e) {
        }
    }

    public DelimitedPair(String first, String second) {
        this.joined = first + "#" + second;
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public boolean matchesPair(DelimitedPair other) {
        return this.joined == null ? false : this.joined.equals(other
                .toString());
    }

    public boolean matchesString(String comparingString) {
        return this.joined == null ? false : this.joined
                .equals(comparingString);
    }

    public String getFirst() {
        return first;
    }

    @Override
    public String toString() {
        return this.joined;
    }
}
