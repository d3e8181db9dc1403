/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.lorvatro.fit.neo4jparser;

public class Visualization {

}
