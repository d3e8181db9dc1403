/*
 * Builds an in-memory .xls workbook that reports changed nodes and their dependencies, then saves
 * it under the current date plus a random suffix. The constructor writes a merged title row and a
 * seven-column header on the first sheet. Each write call appends one node as a block of rows, one
 * per reported dependency, with the node's own columns merged down the block. writeImpactList adds
 * a second sheet of functions and classes, and submit, which writes the file and closes the
 * workbook, comes last.
 */
package com.lorvatro.fit.CompareProjecter;

import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.ClassNode;
import com.lorvatro.fit.graph.models.ast.FunctionNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;

public class ExportExcel {

    // name of file
    private String name;
    // Work book
    private HSSFWorkbook workbook;
    // Sheet first
    private HSSFSheet sheet;

    // Row Number
    private int rowNumer = 2;
    /**
     * numbers fills the STT column from 1, once per written node; rowNumer, the next free row,
     * starts at 2 because rows 0 and 1 hold the title and header.
     */
    private int numbers = 1;

    public ExportExcel() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        // Casting Math.random()*100 to int yields 0 to 99, which follows the yyyy-MM-dd date and
        // an underscore.
        this.name = dateFormat.format(date) + "_" + ((int) (Math.random() * 100)) + ".xls";

        // Create a new workbook
        workbook = new HSSFWorkbook();
        // Create Sheet New
        sheet = workbook.createSheet();

        Row header1 = sheet.createRow(0);

        Cell name1 = header1.createCell(0);
        name1.setCellValue("Impact Set of changed Nodes");
        // The title cell is merged over columns 0 to 6 so it spans the whole header below.
        sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 6));



        // Create header sheet
        Row header2 = sheet.createRow(1);

        Cell stt = header2.createCell(0);
        stt.setCellValue("STT");

        Cell elementName = header2.createCell(1);
        elementName.setCellValue("Element Name");

        Cell elementFullName = header2.createCell(2);
        elementFullName.setCellValue("Element full Name");

        Cell elementLocal = header2.createCell(3);
        elementLocal.setCellValue("Element Location");

        Cell dependencyElements = header2.createCell(4);
        dependencyElements.setCellValue("List dependency Elements");

        Cell fullNameDependencyElements = header2.createCell(5);
        fullNameDependencyElements.setCellValue("List dependency Elements with full name");

        Cell dependencyElementsPath = header2.createCell(6);
        dependencyElementsPath.setCellValue("List files location of dependency Element ");
    }

    /**
     * Write Excel File
     * 
     * @param node
     */
    public void write(AbstractNode node) {
        Row row = sheet.createRow(rowNumer);

        Cell order = row.createCell(0);
        order.setCellValue(numbers++);

        Cell nodeName = row.createCell(1);
        nodeName.setCellValue(node.getName());

        Cell fullName = row.createCell(2);
        fullName.setCellValue(node.getFullName());

        Cell nodelocal = row.createCell(3);
        // A one-element array is used because the lambda cannot reassign a local String; every
        // file name gets a trailing comma, so two ASTs give "A,B,".
        String allLocal[] = {""};
        node.getAstList().forEach(item ->
            allLocal[0] = allLocal[0] + item.getContainingFilename() + ","
        );
        nodelocal.setCellValue(allLocal[0]);




        // r walks down this node's block: the first written dependency reuses the node's own row,
        // and each later one gets a fresh row.
        int r = rowNumer;
        for (Dependency dependency : node.getDependencyList()) {
            /*
             * Exception for the Dependency between component and filed data
             * 
             */

            if (node == dependency.getBeginNode()) {
                AbstractNode target = dependency.getEndNode();
                Color c = target.getColor();
                // When this node is the begin end, the dependency is skipped if its target has
                // exactly one dependency, of MEMBER type, and the target's color is black.
                if (target.getDependencyList().size() == 1 && target.getDependencyList().get(0).getType().equals(Dependency.Type.MEMBER) && c.equals(Color.black)) continue;
            }


            if (r != rowNumer) {
                row = sheet.createRow(r);
            }
            // The reported element is whichever end is not this node, so incoming and outgoing
            // dependencies fill the same columns.
            AbstractNode tmp = dependency.getBeginNode();
            if (tmp == node) {
                tmp = dependency.getEndNode();
            }

            Cell dependNodeName = row.createCell(4);
            dependNodeName.setCellValue(tmp.getName());

            Cell dependNodeFullName = row.createCell(5);
            dependNodeFullName.setCellValue(tmp.getFullName());

            Cell dependNodeLocal = row.createCell(6);
            String allLocalTmp[] = {""};
            tmp.getAstList().forEach(item ->
                allLocalTmp[0] = allLocalTmp[0] + item.getContainingFilename() + ","
            );
            dependNodeLocal.setCellValue(allLocalTmp[0]);
            r++;
        }

        // Merging happens only for two or more written rows; e.g. rowNumer 2 with three
        // dependencies leaves r at 5, so rows 2 to 4 are merged in columns 0 to 3.
        if (r - rowNumer > 1) {
            sheet.addMergedRegion(new CellRangeAddress(rowNumer, r - 1, 0, 0));
            sheet.addMergedRegion(new CellRangeAddress(rowNumer, r - 1, 1, 1));
            sheet.addMergedRegion(new CellRangeAddress(rowNumer, r - 1, 2, 2));
            sheet.addMergedRegion(new CellRangeAddress(rowNumer, r - 1, 3, 3));
        }

        // The node keeps its own row even when no dependency is written.
        rowNumer = Math.max(r, rowNumer + 1);

    }


    public void writeImpactList(List<AbstractNode> impactSet) {
        // Each call adds a new sheet, leaving the first sheet untouched; this local hides the
        // sheet field.
        HSSFSheet sheet = workbook.createSheet();
        Row row = sheet.createRow(1);
        row.createCell(1).setCellValue("Function Impact");
        row.createCell(2).setCellValue("Function Location");


        sheet.createRow(2);
        // Single-element arrays act as row counters that the lambdas can advance.
        int rowFunction[] = new int[1];
        rowFunction[0] = 2;
        impactSet.forEach(item -> {
            String allLocal[] = {""};
            item.getAstList().forEach(item2 -> {
                allLocal[0] = allLocal[0] + item2.getContainingFilename() + ",";
            });

            if (item instanceof FunctionNode) {
                Row tmp = sheet.createRow(rowFunction[0]++);
                tmp.createCell(1).setCellValue(item.getFullName());
                tmp.createCell(2).setCellValue(allLocal[0]);
            }
        });

        // The class section starts four rows below the function rows; e.g. three functions fill
        // rows 2 to 4 and leave the counter at 5, so the class header lands on row 9 and classes
        // start on row 10.
        Row row2 = sheet.createRow(rowFunction[0] + 4);
        row2.createCell(1).setCellValue("Class Impact");
        row2.createCell(2).setCellValue("Class Location");

        int rowClass[] = new int[1];
        rowClass[0] = rowFunction[0] + 5;
        impactSet.forEach(item -> {
            String allLocal[] = {""};
            item.getAstList().forEach(item2 -> {
                allLocal[0] = allLocal[0] + item2.getContainingFilename() + ",";
            });

            if (item instanceof ClassNode) {
                Row tmp = sheet.createRow(rowClass[0]++);
                tmp.createCell(1).setCellValue(item.getFullName());
                tmp.createCell(2).setCellValue(allLocal[0]);
            }
        });
    }

    /**
     * Save and close excel file
     */
    public void submit() {
        // Try-with-resources closes the workbook along with the stream; failures are only printed,
        // so the caller is not told the save failed.
        try (HSSFWorkbook book = workbook;
                FileOutputStream fileOutputStream = new FileOutputStream(new File(name))) {
            workbook.write(fileOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
