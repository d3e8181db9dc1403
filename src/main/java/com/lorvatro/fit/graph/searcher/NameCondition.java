/*
 * Matches nodes whose name exactly equals the given name.
 */
package com.lorvatro.fit.graph.searcher;

public class NameCondition extends NodeCondition {
    private String name;

    public NameCondition() {
    }

    public NameCondition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public NameCondition setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public boolean isSatisfied() {
        String nodeName = getTarget().getName();
        // A node without a name never matches, nor does any node while the wanted name is null.
        return nodeName != null && nodeName.equals(name);
    }
}
