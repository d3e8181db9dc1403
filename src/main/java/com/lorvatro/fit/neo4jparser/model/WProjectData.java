/*
 * Mutable holder that pairs a list of WNode with a list of WDependence through plain getters and
 * setters. The no-arg constructor leaves both lists null. The other constructor and the setters
 * store the given list references without copying.
 */
package com.lorvatro.fit.neo4jparser.model;

import com.lorvatro.fit.neo4jparser.model.dependence.WDependence;
import com.lorvatro.fit.neo4jparser.model.node.WNode;

import java.util.List;

public class WProjectData {

    private List<WNode> lstProjectData;
    private List<WDependence> lstDependence;

    public WProjectData() {

    }

    /**
     * The lists are kept by reference, so later changes to the caller's lists show through the
     * getters.
     */
    public WProjectData(List<WNode> lstProjectData, List<WDependence> lstDependence) {
        this.lstProjectData = lstProjectData;
        this.lstDependence = lstDependence;
    }

    public List<WNode> getLstProjectData() {
        return lstProjectData;
    }

    public void setLstProjectData(List<WNode> lstProjectData) {
        this.lstProjectData = lstProjectData;
    }

    public List<WDependence> getLstDependence() {
        return lstDependence;
    }

    public void setLstDependence(List<WDependence> lstDependence) {
        this.lstDependence = lstDependence;
    }
}
