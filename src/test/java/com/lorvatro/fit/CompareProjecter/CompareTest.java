/*
 * Compares the sample projects geo and geo2 from the test resources and checks what the comparison
 * reports. The first test runs a full ProjectsCompare twice. Before each run it clears dated .xls
 * files from the working directory, and it listens to the shared Log singleton during start(). It
 * then checks node colours, the summary log message and the impact workbook written to the working
 * directory. The second test checks that identically named nested namespaces are not matched
 * against one another. The third test checks the counts and dependency tables of
 * ProjectsCompareForData, then runs GenAnalysisData.main against a copied dataClass.xls.
 */
package com.lorvatro.fit.CompareProjecter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvatro.fit.Projects;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;
import com.lorvatro.fit.graph.searcher.Searcher;
import com.lorvatro.fit.graph.utils.Log;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.StreamSupport;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import test.GenAnalysisData;

class CompareTest {

    /**
     * Both paths come from classpath resources named geo and geo2, so the tests need those folders
     * under the test resources.
     */
    private static final String V1 = Projects.resource("geo").getPath();
    private static final String V2 = Projects.resource("geo2").getPath();

    /**
     * The stream is closed by try-with-resources once the workbook has been built from it; the
     * caller owns and closes the returned workbook.
     */
    private static HSSFWorkbook read(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return new HSSFWorkbook(in);
        }
    }

    /**
     * Formats each dependency as "begin TYPE end" using simple names, and distinct() merges
     * repeated strings. The test at 131 checks duplicates separately on the raw lists.
     */
    private static String names(List<Dependency> dependencies) {
        return dependencies.stream().map(d -> d.getBeginNode().getName() + " " + d.getType() + " " + d.getEndNode().getName())
                .distinct().collect(Collectors.toList()).toString();
    }

    @Test
    void compareColoursTheDifferenceAndWritesTheImpactWorkbook() throws Exception {
        // a second comparison in the same session starts its own workbook at row 2, number 1
        for (int run = 0; run < 2; run++) {
            // Removes any file named like a date plus "_number.xls" left by an earlier run.
            // Without this, the count at 80 would find two workbooks on the second loop pass.
            for (File old : new File(".").listFiles(f -> f.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d+\\.xls"))) {
                old.delete();
            }
            ProjectsCompare compare = new ProjectsCompare(V1, V2);
            List<String> log = new ArrayList<>();
            // Records each message's new value as a string. The listener is removed right after
            // start(), so the singleton Log does not keep adding to this run's list during later
            // runs.
            PropertyChangeListener listener = e -> log.add(String.valueOf(e.getNewValue()));
            Log.getInstance().addPropertyChangeListener(listener);
            compare.start();
            Log.getInstance().removePropertyChangeListener(listener);

            List<AbstractNode> nodes = Searcher.findNodes(compare.getResult(), true);
            Map<String, Color> colours = nodes.stream()
                    .collect(Collectors.toMap(AbstractNode::getFullName, AbstractNode::getColor, (a, b) -> a));
            assertEquals(Color.BLUE, colours.get("geo::notify"));
            // only the body of the method whose name repeats the base class's method changed
            assertEquals(Color.BLUE, colours.get("geo::Circle::area"));
            assertEquals(Color.GREEN, colours.get("geo::stop"));
            assertEquals(Color.RED, colours.get("geo::subscribe"));
            // a node in both versions is counted once, though both passes meet it
            long blue = nodes.stream().filter(n -> Color.BLUE.equals(n.getColor())).count();
            // The summary message must end with the blue-node count. For example, if 3 nodes are
            // blue, some message must end with " deleted node, 3 changed node\n". The log is
            // attached to the failure output.
            assertTrue(log.stream().anyMatch(m -> m.endsWith(" deleted node, " + blue + " changed node\n")), log.toString());

            // The same date-and-number pattern as at 57 now finds the one workbook this run wrote.
            File[] written = new File(".").listFiles(f -> f.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d+\\.xls"));
            assertEquals(1, written.length);
            try (HSSFWorkbook workbook = read(written[0])) {
                Sheet impact = workbook.getSheetAt(0);
                assertEquals("Impact Set of changed Nodes", impact.getRow(0).getCell(0).getStringCellValue());
                // every changed, added or deleted node has a numbered row of its own
                List<String> rows = StreamSupport.stream(impact.spliterator(), false).skip(2)
                        .filter(row -> row.getCell(0) != null && row.getCell(0).getCellType() == CellType.NUMERIC)
                        .map(row -> (int) row.getCell(0).getNumericCellValue() + " " + row.getCell(2).getStringCellValue())
                        .collect(Collectors.toList());
                List<String> changed = nodes.stream().filter(n -> !Color.BLACK.equals(n.getColor()))
                        .map(AbstractNode::getFullName).collect(Collectors.toList());
                // The numbers must run 1 to k in sheet order, where k is the number of non-black
                // nodes. For example, 4 such nodes give "1 ", "2 ", "3 ", "4 ".
                assertEquals(IntStream.rangeClosed(1, changed.size()).mapToObj(i -> i + " ").collect(Collectors.toList()),
                        rows.stream().map(r -> r.substring(0, r.indexOf(' ') + 1)).collect(Collectors.toList()));
                // Both sides are sorted, so the row order in the sheet may differ from the node
                // order; only the set of names, with repeats, must match.
                assertEquals(changed.stream().sorted().collect(Collectors.toList()),
                        rows.stream().map(r -> r.substring(r.indexOf(' ') + 1)).sorted().collect(Collectors.toList()));
                // Row index 2 is the first entry and must be numbered 1 on both loop passes.
                assertEquals(1, (int) impact.getRow(2).getCell(0).getNumericCellValue());
            }
        }
    }

    @Test
    void eachNodeIsComparedWithItsOwnCounterpart(@TempDir Path dir) throws Exception {
        // app::util::f is not ::util::f, though ::util follows app at the top level
        String code = "namespace app { namespace util { int f() { return 1; } } }\nnamespace util { int f() { return 2; } }\n";
        // Both versions get identical content, so every node must stay black and the statistics
        // below must report nothing.
        File v1 = Projects.write(dir.resolve("v1"), "a.cpp", code);
        File v2 = Projects.write(dir.resolve("v2"), "a.cpp", code);
        ProjectsCompare compare = new ProjectsCompare(v1.getPath(), v2.getPath());
        compare.start();
        List<AbstractNode> nodes = Searcher.findNodes(compare.getResult(), true);
        assertTrue(nodes.stream().allMatch(n -> Color.BLACK.equals(n.getColor())), nodes.toString());
        // The statistics path builds its graphs through GenAnalysisData.createGraph, not through
        // ProjectsCompare, so it is checked on its own.
        ProjectsCompareForData data = new ProjectsCompareForData(
                GenAnalysisData.createGraph(v1).getRoot(), GenAnalysisData.createGraph(v2).getRoot());
        data.start();
        assertEquals(0, data.NOCC1 + data.NOCC2);
    }

    @Test
    void statisticsCountFunctionsAndChangedDependencies() throws Exception {
        // The expected counts 6, 7 and 3 depend on the exact contents of the geo and geo2
        // resources and change whenever those sources change.
        ProjectsCompareForData compare = new ProjectsCompareForData(
                GenAnalysisData.createGraph(new File(V1)).getRoot(), GenAnalysisData.createGraph(new File(V2)).getRoot());
        compare.start();
        assertEquals(6, compare.NOC1);
        assertEquals(7, compare.NOC2);
        assertEquals(3, compare.NOCC1);
        assertEquals(3, compare.NOCC2);
        // function-to-function dependencies by type, USE, CALLBACK ... INVOCATION in columns 0 to 4
        assertEquals("[subscribe USE Callback]", names(compare.data[0][0]));
        assertEquals("[run CALLBACK notify]", names(compare.data[0][1]));
        assertTrue(names(compare.data[0][4]).contains("run INVOCATION notify"));
        // Row 0 holds function-to-function entries. Column 3 of statisticDependecy must hold 2 for
        // these projects.
        assertEquals(2, compare.statisticDependecy[0][3]);
        // a dependency listed by both its ends is counted once
        for (List<Dependency> column : compare.data[0]) {
            assertEquals(new HashSet<>(column).size(), column.size(), names(column));
        }

        File data = new File("dataClass.xls");
        // GenAnalysisData.main works on dataClass.xls in the working directory. A fresh copy is
        // taken from the folder named by the basedir system property, so that property must be set
        // when the test runs.
        Files.copy(new File(System.getProperty("basedir"), "dataClass.xls").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        GenAnalysisData.main(new String[]{V1, V2});
        try (HSSFWorkbook workbook = read(data)) {
            // The last row is the one main added for this pair. Cell 1 holds the first project's
            // name, cell 2 its function count (equal to NOC1), and cell 4 the second project's
            // name.
            Row row = workbook.getSheetAt(0).getRow(workbook.getSheetAt(0).getLastRowNum());
            assertEquals("geo", row.getCell(1).getStringCellValue());
            assertEquals(compare.NOC1, (int) row.getCell(2).getNumericCellValue());
            assertEquals("geo2", row.getCell(4).getStringCellValue());
            Sheet log = workbook.getSheetAt(1);
            assertTrue(StreamSupport.stream(log.spliterator(), false)
                    .anyMatch(r -> r.getCell(0) != null && "geo vs geo2".equals(r.getCell(0).getStringCellValue())));
        }
    }
}
