/*
 * Checks that ProjectComparator, given two versions of a one-header project written to temporary
 * folders, weighs a dependency type by the share of that type's dependencies whose two ends both
 * changed between the versions. Only class A and the method declarations differ; class C is the
 * same in both texts.
 */
package com.lorvatro.fit.graph.weight_calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorvatro.fit.Projects;
import com.lorvatro.fit.graph.models.dependences.Dependency;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectComparatorTest {

    @Test
    void weightIsTheShareOfDependenciesWhoseBothEndsChanged(@TempDir Path dir) throws Exception {
        String kept = "class C : public A { int h(); };\n";
        ProjectComparator comparator = new ProjectComparator(
                Projects.write(dir.resolve("v1"), "a.h", "class A { int x; };\nclass B : public A { int f(); };\n" + kept),
                Projects.write(dir.resolve("v2"), "a.h", "class A { int y; };\nclass B : public A { int g(); };\n" + kept));
        // B -> A: both ends changed (n); C -> A: only the end changed (n*)
        assertEquals(0.5f, comparator.getWeightForDependencyType(Dependency.Type.INHERITANCE));
        // Neither version declares a use relationship, and for that type the comparator answers
        // -1.
        assertEquals(-1f, comparator.getWeightForDependencyType(Dependency.Type.USE));
    }
}
