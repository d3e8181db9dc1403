/*
 * Static helpers that convert Dependency objects into WDependence, remove duplicates by id, and
 * join the edges' Cypher patterns into one comma-separated fragment. parseFromListCIADependences
 * produces the list. toQuery or toQueryViewWeightGraph turns it into the edge part of a CREATE
 * clause.
 */
package com.lorvatro.fit.neo4jparser.model.dependence;

import com.lorvatro.fit.graph.models.dependences.Dependency;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class WDependenceHelper {

    /**
     * Deduplicates in place and returns the same list object; the LinkedHashSet keeps the first
     * edge seen for each id in the original order. A null list returns null.
     */
    public static List<WDependence> mergeListWDependence(List<WDependence> lstWDependences) {
        if (lstWDependences != null) {
            Set<WDependence> deleteDuplicate = new LinkedHashSet<>(lstWDependences); // add List Node to set to delete Duplicate node
            lstWDependences.clear();
            lstWDependences.addAll(deleteDuplicate); // add set to List and return
            return lstWDependences;
        }
        return null;
    }

    /**
     * Each dependence converts itself, then duplicates by id are dropped, so the result may be
     * shorter than the input.
     */
    public static List<WDependence> parseFromListCIADependences(List<Dependency> lstCIADependences) {
        List<WDependence> lstWDependences = new ArrayList<>();
        for (Dependency dependence : lstCIADependences) {
            WDependence wDependence = dependence.parseCIADependenceToWDependence();
            lstWDependences.add(wDependence);
        }

        return mergeListWDependence(lstWDependences);
    }

    public static StringBuilder toQuery(List<WDependence> lstWDependences){
        StringBuilder output = new StringBuilder("");
        for (WDependence d: lstWDependences) {
            output.append(d.queryCreateDependence() + ",\n");
        }
        // Drops the trailing ",\n" after the last edge; two edges a and b give "a,\nb", and an
        // empty list stays "" because of the max with 0.
        output.setLength(Math.max(output.length() - 2, 0));
        return output;
    }

    public static StringBuilder toQueryViewWeightGraph(List<WDependence> lstWDependences){
        StringBuilder output = new StringBuilder("");
        for (WDependence d: lstWDependences) {
            output.append(d.queryCreateWithWeightDependence() + ",\n");
        }
        output.setLength(Math.max(output.length() - 2, 0));
        return output;
    }

}
