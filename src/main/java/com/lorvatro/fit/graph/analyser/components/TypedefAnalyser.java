/*
 * Extracts typedefs from a CDT syntax tree as (type, name) pairs. analyser() walks the tree from
 * the node given to the constructor and stores each pair in its own Dictionary. build() can also
 * be used alone on one declaration, as FunctionDependenciesAnalyser does with the no-argument
 * constructor, which leaves node and dictionary null.
 */
package com.lorvatro.fit.graph.analyser.components;

import com.lorvatro.fit.graph.builder.preprocessor.Dictionary;
import com.lorvatro.fit.graph.models.ast.TypedefNode;

import javafx.util.Pair;

import org.eclipse.cdt.core.dom.ast.IASTNode;

public class TypedefAnalyser {
    protected IASTNode node;
    protected Dictionary dictionary;

    public TypedefAnalyser (IASTNode node) {
        this.node = node;
        dictionary = new Dictionary();
    }
    public TypedefAnalyser (){}

    public TypedefAnalyser analyser() {
        if(node != null) {
            scan(node);
        } else {
            // An analyser built without arguments has no node, so it only reports this and still
            // returns itself.
            System.err.println("TypedefAnalyser analyser() have node null");
        }
        return this;
    }

    protected void scan(IASTNode node) {
        if(TypedefNode.Builder.isTypedef(node)) {
            Pair<String, String> tmp = build(node);
            if(tmp != null) {
                dictionary.addTypedef(tmp);
            }
        }
        for (IASTNode child : node.getChildren()) {
            scan(child);
        }
    }

    public Pair<String, String> build (IASTNode node) {
        IASTNode child = node.getChildren()[0];
        String info = child.getRawSignature();
        if(info.contains("typedef")) {
            String type;
            // With no specifier children the type is the last space-separated word, so "typedef
            // unsigned int" gives "int"; otherwise the first child's text is taken.
            if (child.getChildren() == null || child.getChildren().length == 0) {
                String[] slit = info.split(" ");
                type = slit[slit.length - 1];
            } else {
                IASTNode qualifier = child.getChildren()[0];
                type = qualifier.getRawSignature();
            }

            // The name is the declarator's last child, so for `typedef int *IntPtr;` the pointer
            // is skipped and the name is "IntPtr".
            IASTNode name_ = node.getChildren()[1];
            String name = name_.getChildren()[name_.getChildren().length-1].getRawSignature();

            if(type == null || name == null) return null;
            return new Pair<String, String>(type, name);

        }
        return null;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }
}
