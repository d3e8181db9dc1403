/*
 * Blanks out parts of C/C++ source text with spaces: string literal contents, block and line
 * comments, extra words between class or struct and the type name, and "= delete". Each
 * replacement keeps the matched text's length and line breaks, so offsets and line numbers in the
 * result still match the original. normalize runs five passes in a fixed order, and
 * abstractNormalize builds each pass from PatternCompileComponent groups joined into one regex.
 */
package com.lorvatro.fit.graph.builder.preprocessor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

public final class ContentNormalizer {

    public final String source;

    public ContentNormalizer(String source) {
        this.source = source;
    }

    /**
     * regex and remove are parallel arrays: element i becomes the named group keyi, and the groups
     * are concatenated in order into one pattern. For each match, every group's text is kept or
     * blanked and the pieces are rejoined, so the match is replaced by text of equal length;
     * quoteReplacement keeps any $ or backslash in that text literal.
     */
    private static String abstractNormalize(String source, String[] regex, Boolean[] remove) {
        List<PatternCompileComponent> components = new ArrayList<>();
        StringBuilder compile = new StringBuilder();
        IntStream.range(0, regex.length).forEach(i -> {
            PatternCompileComponent component = new PatternCompileComponent("key" + i, regex[i], remove[i]);
            components.add(component);
            compile.append(component);
        });

        final Pattern pattern = Pattern.compile(compile.toString());
        final Matcher matcher = pattern.matcher(source);
        final StringBuffer sb = new StringBuffer(source.length());

        while (matcher.find()) {
            StringBuilder contents = new StringBuilder();
            components.forEach(component -> {
                String content = matcher.group(component.getKey());
                contents.append(component.removeIfNeeded(content));
            });
            matcher.appendReplacement(sb, Matcher.quoteReplacement(contents.toString()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    private static String removeConstString(String source) {
        return abstractNormalize(
                source,
                new String[]{
                        "\"",
                        "(?:\\\\.|[^\\\\\"])*?",
                        "\""
                },
                new Boolean[]{false, true, false}
        );
    }

    private static String removeBlockComments(String source) {
        return abstractNormalize(
                source,
                new String[]{
                        "\\/\\*([^\\*]|[\\r\\n]|(\\*+([^\\*\\/]|[\\r\\n])))*\\*+\\/"
                },
                new Boolean[]{true}
        );
    }

    private static String removeSingleLineComments(String source) {
        return abstractNormalize(
                source,
                new String[]{
                        "\\/\\/(.*(\\\\+(([\\r\\n]?[^\\\\\\r\\n]*)))+|.*)"
                },
                new Boolean[]{true}
        );
    }

    private static String removeDeleteOperators(String source) {
        return abstractNormalize(
                source,
                new String[] {
                        "=\\s*delete",
                        "(\\s*;)?"
                },
                new Boolean[] {true, false}
        );
    }

    /**
     * Only the second group is blanked, the extra words before the name. For "class API Foo final
     * : Base {", " API" becomes spaces while "Foo final", the base list and the brace stay. With
     * "class Foo {" that group backtracks to match nothing.
     */
    private static String removeCpp11Class(String source) {
        return abstractNormalize(
                source,
                new String[] {
                        "class|struct",
                        "(\\s+\\w+)*",
                        "\\s+(?!final)\\w+(\\s+final)?",
                        "(\\s*:[^\\{]+)?",
                        "\\s*\\{"
                },
                new Boolean[] {false, true, false, false, false}
        );
    }

    public String normalize() {
        String result = source;

        result = removeConstString(result);
        result = removeBlockComments(result);
        result = removeSingleLineComments(result);
        result = removeCpp11Class(result);
        result = removeDeleteOperators(result);

        return result;
    }
}
