/*
 * Runs a separate DependencyCalculator for each direct dependency except member and containment
 * ones, which adds indirect dependencies between its endpoints' ancestors, and returns the same
 * project it was given.
 */
package com.lorvatro.fit.graph.calculator;

import com.lorvatro.fit.graph.models.Project;
import com.lorvatro.fit.graph.models.dependences.Dependency;

public class GraphScan {

    public static Project scan(Project project) {
        project.getDirectDependencies().stream()
                .filter(d -> d.getType() != Dependency.Type.MEMBER)
                .filter(d -> d.getType() != Dependency.Type.CONTAINMENT)
                .forEach(d -> {
                    DependencyCalculator calculator = new DependencyCalculator(d);
                    calculator.calculate();
                });
        return project;
    }
}
