/*
 * Does the same comparison and workbook update as GenAnalysisData, except that the second graph is
 * built from an explicit list of source files. argv[0] is the first project's directory, argv[2]
 * is a text file with one path per line, and argv[1] only names the second root and labels it.
 * main builds both graphs, runs ProjectsCompareForData, then loads dataClass.xls, appends a
 * summary row to sheet 0 and a layout block to sheet 1, and saves. The writers share the workbook
 * held by the instance, so submitChange must be the final call.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

public class GenAnalysisData2 {
    /**
     * Read by the constructor and rewritten by submitChange. It is relative to the working
     * directory and must already hold sheets 0 and 1.
     */
    private static final String name = "dataClass.xls";

    private HSSFWorkbook workbook;
    private HSSFSheet sheet;
    private String name1;
    private String name2;
    /**
     * A missing list file escapes main as FileNotFoundException. Errors from loading or saving the
     * workbook are caught below instead.
     */
    public static void main(String[] argv) throws FileNotFoundException {
        if (argv == null)
            return;
        // All three arguments are required; otherwise main returns without output.
        if (argv.length < 3)
            return;
        AbstractNode one= createGraph(new File(argv[0])).getRoot();
        File file = new File(argv[2]);
        // The scanner closes this stream when scanner.close() runs after the loop.
        Scanner scanner = new Scanner(new FileInputStream(file));
        List<File> list = new ArrayList<>();
        // hasNext looks for a further token while nextLine takes a whole line. Trailing blank
        // lines therefore end the loop, but a blank line followed by more paths is added as an
        // empty path. Lines are used verbatim, spaces included.
        while (scanner.hasNext())
        {
            String tmp = scanner.nextLine();
            list.add(new File(tmp));
        }
        scanner.close();
        // argv[1] does not supply files; the builder works only from list.
        AbstractNode two = createGraph2(list, new File(argv[1])).getRoot();
        ProjectsCompareForData compare = new ProjectsCompareForData(one, two);
        compare.start();
        try {
            // The sheet labels are the last path components of argv[0] and argv[1].
            GenAnalysisData2 genAnalysisData = new GenAnalysisData2(argv[0], argv[1]);
            genAnalysisData.writeSheet0(compare.data, compare.NOC1, compare.NOC2, compare.NOCC1, compare.NOCC2);
            genAnalysisData.writeNewSheet(compare.data, compare.statisticDependecy);
            genAnalysisData.submitChange();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public GenAnalysisData2(String project1, String project2) throws IOException
    {
        FileInputStream fileInputStream = new FileInputStream(name);
        this.workbook=new HSSFWorkbook(fileInputStream);
        this.sheet = workbook.getSheetAt(0);
        this.name1 = new File(project1).getName();
        this.name2 = new File(project2).getName();
    }

    /**
     * Writes one row below sheet 0's last row: project names and counts in columns 1-6, then 24
     * list sizes in columns 7-30. It requires data to be at least 3 by 8 with no null list.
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
                // Three columns per i: for i=2 and j=1, 6+6+1+1 gives column 14.
                int column = 6 + i * 3 + j + 1;
                Cell cell = row.createCell(column);
                cell.setCellValue(data[j][i].size());
            }

    }

    /**
     * Places the block six empty rows below sheet 1's last row. The title row is followed by three
     * four-row groups, each followed by one blank row. Only the first group gets the four rows of
     * statisticDependency, which needs at least 4 by 8 entries.
     */
    public void writeNewSheet(List<Dependency>[][] data, int[][] statisticDependency)
    {
        Sheet log = workbook.getSheetAt(1);
        int beginRowIndex = log.getLastRowNum() + 7;
        String dataName = name1+" vs "+name2;
        String[] dependcyNameList = new String[]{"USE", "CALLBACK", "OVERRIDE", "INHERITANCE", "INVOCATION", "MEMBER", "CONTAINMENT", "INDIRECT"};
        int row;
        Row nameRow = log.createRow(beginRowIndex++);
        nameRow.createCell(0).setCellValue(dataName);
        // With the title on row 17, the groups occupy rows 18-21, 23-26 and 28-31.
        for (int pos = 0; pos < 3; pos++) {
            row = beginRowIndex;
            Row typeChangeRow = log.createRow(row++);
            Row typeChangeRow2 = log.createRow(row++);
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
                typeDependencyRow.createCell(i*2+2).setCellValue(dependcyNameList[i]);
                typeDependencyRow.createCell(i*2+1+2);
                // row was already advanced past the header row, so row-1 is that row, and each
                // name spans its two columns.
                log.addMergedRegion(new CellRangeAddress(row-1, row-1, i*2+2, i*2+1+2));
            }
            Row infoNode = log.createRow(row);
            for (int i = 0; i < 8; i++) {
                infoNode.createCell(i*2+2).setCellValue("BeginNode");
                infoNode.createCell(i*2+1+2).setCellValue("EndNode");
            }
            // row is the BeginNode/EndNode row here; adding 2 leaves a blank row.
            beginRowIndex = row + 2;
        }

    }


    public void submitChange() throws IOException
    {
        // The finally block closes the workbook whether or not the write succeeds, so this must be
        // the last call on the instance.
        try (FileOutputStream fileOutputStream =  new FileOutputStream(name)) {
            workbook.write(fileOutputStream);
        } finally {
            workbook.close();
        }
    }

    public  Pair<String, String> getData(int i, List<Dependency> dependencies)
    {
        if (dependencies == null)
            System.err.println(i);
        // Either a null list or an index at or past its size yields a pair of empty strings. A
        // null list additionally logs i to standard error.
        if (dependencies == null || i >= dependencies.size())
            return new Pair<>("","");
        Dependency dependency = dependencies.get(i);
        return new Pair<>(dependency.getBeginNode().getName(), dependency.getEndNode().getName());
    }

    /**
     * Builds the graph from files the project picks under path. Analysis runs after the root is
     * set, and the node list is filled before pruning and scanning.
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

    /**
     * Unlike createGraph, the builder takes the given files directly and the project's root file
     * is never set; path only names the root node. The later steps run in the same order: analyse,
     * collect nodes, prune, scan.
     */
    public static Project createGraph2(List<File> inp, File path)
    {
        Project project = Project.newInstance();
        // construct the project from the given list of files
        HierarchyBuilder builder = new HierarchyBuilder(inp);
        AbstractNode root = builder	.build();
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
