/*
 * Builds the geo graph with Connector, stores its nodes and dependencies through the SQLite class,
 * and reads them back with plain JDBC. The first test compares row counts with the in-memory
 * project and checks the one inheritance row by joining NODE twice. It then writes a node again
 * and scans /proc/self/fd to make sure no descriptor still points at the database file. The second
 * test checks that sqliteTest.createNewDatabase creates the expected tables. Both tests work in a
 * database folder relative to the working directory.
 */
package com.lorvatro.fit.StoreDB;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvatro.fit.CFT4CPP.Connector;
import com.lorvatro.fit.Projects;
import com.lorvatro.fit.graph.models.Project;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import test.sqliteTest;

class SQLiteTest {

    /**
     * The path is relative to the working directory, matching where SQLite and sqliteTest place
     * their files.
     */
    private static Connection open(String name) throws Exception {
        return DriverManager.getConnection("jdbc:sqlite:database/" + name);
    }

    @Test
    void graphIsStoredAndReadBack() throws Exception {
        Project project = Connector.createGraph(Projects.resource("geo"));
        // Deletes the file from a previous run, so the counts at 230 and 232 compare against this
        // run's rows only.
        new File("database/graph-test.db").delete();
        SQLite db = SQLite.newInStance();
        db.setdbName("graph-test.db");
        // setdbName must come before newDB so the schema is created in graph-test.db.
        db.newDB();
        project.getNodes().forEach(db::writeNode);
        project.getDependencies().forEach(db::writeDependency);

        try (Connection c = open("graph-test.db"); Statement s = c.createStatement()) {
            ResultSet count = s.executeQuery("SELECT COUNT(*) FROM NODE");
            assertEquals(project.getNodes().size(), count.getInt(1));
            count = s.executeQuery("SELECT COUNT(*) FROM DEPENDENCY");
            assertEquals(project.getDependencies().size(), count.getInt(1));
            // Aliases B and E are the begin and end nodes of each dependency. The filter leaves
            // the single inheritance edge, which the test expects to be geo::Circle to geo::Shape
            // with weight 4.0.
            ResultSet inheritance = s.executeQuery("SELECT B.NODETYPE, B.FULLNAME, E.FULLNAME, D.WEIGHT FROM DEPENDENCY D "
                    + "JOIN NODE B ON B.ID = D.NODE_BEGIN JOIN NODE E ON E.ID = D.NODE_END WHERE D.TYPENAME = 'INHERITANCE'");
            assertEquals("class", inheritance.getString(1));
            assertEquals("geo::Circle", inheritance.getString(2));
            assertEquals("geo::Shape", inheritance.getString(3));
            assertEquals(4.0, inheritance.getDouble(4));
        }

        // a row that is refused still closes its connection
        db.writeNode(project.getNodes().get(0));
        // /proc/self/fd lists this process's open descriptors as symbolic links, so this check
        // needs a Linux-style /proc.
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            assertEquals(0, fds.filter(fd -> opens(fd, "graph-test.db")).count());
        }
    }

    /**
     * A descriptor that cannot be read as a link is counted as not pointing at the file.
     */
    private static boolean opens(Path fd, String name) {
        try {
            return Files.readSymbolicLink(fd).toString().endsWith(name);
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    void sqliteTestCreatesTheSchema() throws Exception {
        new File("database/schema-test.db").delete();
        sqliteTest.createNewDatabase("schema-test.db");
        List<String> tables = new ArrayList<>();
        try (Connection c = open("schema-test.db"); Statement s = c.createStatement()) {
            // sqlite_master lists the schema's tables. containsAll lets the schema hold extra
            // tables beyond the eight named.
            ResultSet rs = s.executeQuery("SELECT name FROM sqlite_master WHERE type = 'table'");
            while (rs.next()) {
                tables.add(rs.getString(1));
            }
        }
        assertTrue(tables.containsAll(Arrays.asList("NODE", "DEPENDENCY", "NODETYPE", "DEPENDENCYTYPE", "LOCATION",
                "NODE_LOCATION", "DEPENDENCY_LOCATION", "PARAM")), tables.toString());
    }
}
