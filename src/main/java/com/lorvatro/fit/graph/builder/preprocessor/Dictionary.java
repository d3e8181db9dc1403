/*
 * Collects name data for a scope: typedef pairs, names from using-namespace declarations, and
 * NamespaceNode objects for those namespaces. Dictionaries can be merged with add or
 * addAllUsingNamespace, and both return this for chaining.
 */
package com.lorvatro.fit.graph.builder.preprocessor;

import com.lorvatro.fit.graph.models.ast.NamespaceNode;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

public class Dictionary {
    protected List<String> usingnamespace;
    protected List<Pair<String, String>> typedefList = new ArrayList<>();
    protected List<NamespaceNode> usingNamespaceList;

    public Dictionary() {
        usingnamespace = new ArrayList<>();
        usingNamespaceList = new ArrayList<>();
    }

    public List<Pair<String, String>> getTypedefList() {
        return typedefList;
    }

    public void setTypedefList(List<Pair<String, String>> typedefList) {
        this.typedefList = typedefList;
    }

    /**
     * Pairs are stored as (type, name), and duplicates are not checked, so the same typedef can
     * appear more than once.
     */
    public void addTypedef(String type, String name) {
        Pair<String, String> tmp = new Pair<>(type,name);
        typedefList.add(tmp);
    }

    /**
     * A null pair is ignored.
     */
    public void addTypedef(Pair<String, String> pair) {
        if(pair != null) {
            typedefList.add(pair);
        }
    }

    /**
     * Appends the other dictionary's typedefs and using-namespace names, but not its
     * usingNamespaceList.
     */
    public Dictionary add(Dictionary dictionary) {
        this.typedefList.addAll(dictionary.typedefList);
        usingnamespace.addAll(dictionary.usingnamespace);
        return this;
    }

    public List<String> getUsingnamespace() {
        return usingnamespace;
    }

    /**
     * Stores the given list itself, not a copy, so later additions through this dictionary change
     * the caller's list.
     */
    public void setUsingnamespace(List<String> usingnamespace) {
        this.usingnamespace = usingnamespace;
    }

    public Dictionary addNamespaceUse(String namspace) {
        if(namspace != null) {
            this.usingnamespace.add(namspace);
        }
        return this;
    }

    public Dictionary addAllUsingNamespace(Dictionary dictionary) {
        this.usingnamespace.addAll(dictionary.usingnamespace);
        return this;
    }

    public List<NamespaceNode> getUsingNamespaceList() {
        return usingNamespaceList;
    }

    public void addUsingNamespaceNodeList(NamespaceNode e) {
        this.usingNamespaceList.add(e);
    }

    public void setUsingNamespaceList(List<NamespaceNode> usingNamespaceList) {
        this.usingNamespaceList = usingNamespaceList;
    }
}
