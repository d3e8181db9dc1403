/*
 * Describes one named capture group of a combined regex and whether its match gets blanked.
 * toString emits (?<key>regex) for concatenation, so each key must be a legal, unique group name.
 */
package com.lorvatro.fit.graph.builder.preprocessor;

public class PatternCompileComponent {

    private final String key;
    private final String regex;
    private final boolean shouldRemove;

    public PatternCompileComponent(String key, String regex) {
        this(key, regex, false);
    }

    public PatternCompileComponent(String key, String regex, boolean remove) {
        this.key = key;
        this.regex = regex;
        this.shouldRemove = remove;
    }

    @Override
    public String toString() {
        return "(?<" + this.key + ">" + this.regex + ")";
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Every character except line terminators becomes a space, since . skips them: "ab\ncd" gives
     * "  \n  ".
     */
    public String removeIfNeeded(String content) {
        if (this.shouldRemove) {
            return content.replaceAll(".", " ");
        }
        return content;
    }

}
