package com.lorvatro.fit.CompareProjecter;

/**
 * An ordered pair of two elements, such as a source node and its clone in the comparison tree.
 */
public class Pair<E0, E1> {
    private final E0 element0;
    private final E1 element1;

    public Pair(E0 element0, E1 element1) {
        this.element0 = element0;
        this.element1 = element1;
    }

    public E0 getElement0() {
        return element0;
    }

    public E1 getElement1() {
        return element1;
    }
}
