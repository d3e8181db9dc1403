/*
 * Checked exception that carries only a message; the query builders throw it when a node or
 * dependence list is empty.
 */
package com.lorvatro.fit.neo4jparser.exception;

public class ListNodeEmptyException extends Exception{

    public ListNodeEmptyException(String message){
        super(message);
    }

}
