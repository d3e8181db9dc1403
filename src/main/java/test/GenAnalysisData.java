/*
 * Builds a dependency graph for each of two project directories named on the command line,
 * compares the two graphs, and appends the results to the existing workbook dataClass.xls in the
 * working directory. main runs the steps in a fixed order: createGraph twice,
 * ProjectsCompareForData.start, then the constructor loads the workbook. After that, writeSheet0
 * and writeNewSheet add rows in memory, and submitChange saves and closes the workbook. Both
 * writers share the workbook held by the instance, so nothing reaches the file until submitChange
 * runs, and it must come last.
 */
package test;

import com.lorvatro.fit.CompareProjecter.Pair;
import com.lorvatro.fit.CompareProjecter.ProjectsCompareForData;
import com.lorvatro.fit.graph.analyser.DependenciesAnalyser;
import com.lorvatro.fit.graph.builder.HierarchyBuilder;
import com.lorvatro.fit.graph.calculator.GraphScan;
import com.lorvatro.fit.graph.models.Project;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;
import com.lorvatro.fit.graph.searcher.ByClassCondition;
import com.lorvatro.fit.graph.searcher.Searcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

public class GenAnalysisData {
    /**
     * The path is relative to the working directory. The constructor reads this file and
     * submitChange overwrites it, so it must already exist and hold at least two sheets, since
     * indices 0 and 1 are fetched.
     */
    private static final String name = "dataClass.xls";

    private HSSFWorkbook workbook;
    private HSSFSheet sheet;
    /**
     * Holds only the last path component of each project path; it labels rows in both sheets.
     */
    private String name1;
    private String name2;
    public static void main(String[] argv) {
        if (argv == null)
            return;
        // With fewer than two arguments the program ends silently, writing nothing.
        if (argv.length < 2)
            return;
        // Both graphs are fully built and analysed before comparing, and compare's public result
        // fields are read only after start() returns.
        ProjectsCompareForData compare = new ProjectsCompareForData(createGraph(new File(argv[0])).getRoot(), createGraph(new File(argv[1])).getRoot());
        compare.start();
        // Failures while loading or saving the workbook are printed and swallowed, so the process
        // still exits normally.
        try {
            GenAnalysisData genAnalysisData = new GenAnalysisData(argv[0], argv[1]);
            genAnalysisData.writeSheet0(compare.data, compare.NOC1, compare.NOC2, compare.NOCC1, compare.NOCC2);
            genAnalysisData.writeNewSheet(compare.data, compare.statisticDependecy);
            genAnalysisData.submitChange();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public GenAnalysisData(String project1, String project2) throws IOException
    {
        // The whole workbook is loaded into memory; a missing file surfaces here as
        // FileNotFoundException.
        FileInputStream fileInputStream = new FileInputStream(name);
        this.workbook=new HSSFWorkbook(fileInputStream);
        this.sheet = workbook.getSheetAt(0);
        // For example, a path ending in projA/ yields "projA".
        this.name1 = new File(project1).getName();
        this.name2 = new File(project2).getName();
    }

    /**
     * Appends one row below the current last row of sheet 0. Columns 1-6 hold each project's name
     * and two counts, and columns 7-30 hold 24 list sizes; column 0 stays empty. data must be at
     * least 3 by 8 with no null lists.
     */
    public void writeSheet0(List<Dependency>[][] data, int NOC1, int NOC2, int NOCC1, int NOCC2) throws IOException
    {
        int lastRow = sheet.getLastRowNum();
        Row row = sheet.createRow(lastRow+1);
        Cell pName1 = row.createCell(1);
        pName1.setCellValue(name1);
        Cell noc1 = row.createCell(2);
        noc1.setCellValue(NOC1);
        Cell nocc1 = row.createCell(3);
        nocc1.setCellValue(NOCC1);
        Cell pName2 = row.createCell(4);
        pName2.setCellValue(name2);
        Cell noc2 = row.createCell(5);
        noc2.setCellValue(NOC2);
        Cell nocc2 = row.createCell(6);
        nocc2.setCellValue(NOCC2);
        for (int i = 0; i< 8; i++)
            for (int j =0; j<3; j++) {
                // Groups of three per i, with j inner: i=0 fills columns 7-9 and i=1 fills 10-12.
                // The last cell, i=7 and j=2, gives 6+21+2+1=30.
                int column = 6 + i * 3 + j + 1;
                Cell cell = row.createCell(column);
                // The first index is j (0..2) and the second is i (0..7), the reverse of the loop
                // nesting.
                cell.setCellValue(data[j][i].size());
            }

    }

    public void writeNewSheet(List<Dependency>[][] data, int[][] statisticDependency)
    {
        Sheet log = workbook.getSheetAt(1);
        // Adding 7 leaves six empty rows first: if the sheet's last row is 10, the title goes on
        // row 17.
        int beginRowIndex = log.getLastRowNum() + 7;
        String dataName = name1+" vs "+name2;
        String[] dependcyNameList = new String[]{"USE", "CALLBACK", "OVERRIDE", "INHERITANCE", "INVOCATION", "MEMBER", "CONTAINMENT", "INDIRECT"};
        int row;
        Row nameRow = log.createRow(beginRowIndex++);
        nameRow.createCell(0).setCellValue(dataName);
        // Each pass writes four rows (two count rows, a header row, a BeginNode/EndNode row) and
        // then skips one. From a title on row 17, the groups fill rows 18-21, 23-26 and 28-31.
        for (int pos = 0; pos < 3; pos++) {
            row = beginRowIndex;
            Row typeChangeRow = log.createRow(row++);
            Row typeChangeRow2 = log.createRow(row++);
            // Only the first group gets numbers. Rows 0 and 1 of statisticDependency sit side by
            // side in the first row, and rows 2 and 3 in the second, each pair under one
            // dependency name. Later groups leave both rows empty.
            if (pos == 0) {
                for (int i = 0; i < 8; i++) {
                    typeChangeRow.createCell(2 + i * 2).setCellValue(statisticDependency[0][i]);
                    typeChangeRow.createCell(2 + i * 2 + 1).setCellValue(statisticDependency[1][i]);
                    typeChangeRow2.createCell(2 + i * 2).setCellValue(statisticDependency[2][i]);
                    typeChangeRow2.createCell(2 + i * 2 + 1).setCellValue(statisticDependency[3][i]);
                }
            }
            Row typeDependencyRow = log.createRow(row++);
            for (int i = 0; i < 8; i++) {
                // Name i takes columns 2+2i and 3+2i, e.g. "USE" 2-3 and "INDIRECT" 16-17. The
                // second cell is created blank so the merge covers two existing cells.
                typeDependencyRow.createCell(i*2+2).setCellValue(dependcyNameList[i]);
                typeDependencyRow.createCell(i*2+1+2);
                log.addMergedRegion(new CellRangeAddress(row-1, row-1, i*2+2, i*2+1+2));
            }
            Row infoNode = log.createRow(row);
            for (int i = 0; i < 8; i++) {
                infoNode.createCell(i*2+2).setCellValue("BeginNode");
                infoNode.createCell(i*2+1+2).setCellValue("EndNode");
            }
            // row still points at the BeginNode/EndNode row, so adding 2 leaves one blank row
            // before the next group.
            beginRowIndex = row + 2;
        }

    }


    public void submitChange() throws IOException
    {
        // Overwrites dataClass.xls. The finally block closes the workbook even if writing fails,
        // so the instance cannot be used afterwards.
        try (FileOutputStream fileOutputStream =  new FileOutputStream(name)) {
            workbook.write(fileOutputStream);
        } finally {
            workbook.close();
        }
    }

    /**
     * Returns the names of the i-th dependency's begin and end nodes. A null list, or an i past
     * the end, gives a pair of empty strings, and a null list also prints i to standard error.
     */
    public  Pair<String, String> getData(int i, List<Dependency> dependencies)
    {
        if (dependencies == null)
            System.err.println(i);
        if (dependencies == null || i >= dependencies.size())
            return new Pair<>("","");
        Dependency dependency = dependencies.get(i);
        return new Pair<>(dependency.getBeginNode().getName(), dependency.getEndNode().getName());
    }

    /**
     * The builder parses the files the project selects under path, and the root node is named
     * after the directory. Dependency analysis then runs on the tree, every node found below the
     * root is added to the project's node list, and only then do removeRemovableNodes and
     * GraphScan.scan run on the project.
     */
    public static Project createGraph(File path)
    {
        Project project = Project.newInstance();
        project.setRootFile(path);
        // construct the project
        HierarchyBuilder builder = new HierarchyBuilder(project.getFilesForBuilding());
        AbstractNode root = builder.build();
        root.setName(path.getName());
        project.setRoot(root);
        System.out.println("building Hieararchy done");
        DependenciesAnalyser analyser = new DependenciesAnalyser(project);
        analyser.analysis(project);
        ByClassCondition condition = new ByClassCondition<>(AbstractNode.class);
        List<AbstractNode> nodes = Searcher.findNodes(root, true, condition);
        project.getNodes().addAll(nodes);
        project.removeRemovableNodes();
        GraphScan.scan(project);
        return project;
    }

}
