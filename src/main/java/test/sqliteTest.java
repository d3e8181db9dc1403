/*
 * Creates an SQLite database file under a database directory in the working directory and defines
 * an eight-table schema in one go. NODE and LOCATION are the core tables. DEPENDENCY links two
 * NODE rows, NODETYPE and DEPENDENCYTYPE hold names by ID, NODE_LOCATION and DEPENDENCY_LOCATION
 * are many-to-many link tables, and PARAM attaches named parameters to a node. The tables are
 * created in order, and each numbered println marks a statement that succeeded, so the output
 * shows where a run stopped.
 */
package test;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class sqliteTest {
	public static void createNewDatabase(String fileName) {
		 
		// Failure to create the directory is only reported; the connection attempt still follows.
		File dbdir = new File("database");
		if (!dbdir.exists())
			if ( dbdir.mkdir())
				System.out.println("Create db diretory done");
			else
				System.out.println("Create db directory failed");
        // For "demo.db" this gives jdbc:sqlite:database/demo.db. The SQLite JDBC driver creates
        // the file if it is absent.
        String url = "jdbc:sqlite:database/" + fileName;
        
        // try-with-resources closes the connection on success and when an SQLException is thrown.
        try (Connection conn = DriverManager.getConnection(url)) {
            if (conn != null) {
                DatabaseMetaData meta = conn.getMetaData();
                System.out.println("The driver name is " + meta.getDriverName());
                System.out.println("A new database has been created.");
                Statement stmt = conn.createStatement();
                String sql;
                // NODE rows are the targets of every foreign key except LOCATIONID.
                sql = "CREATE TABLE NODE (ID INT PRIMARY KEY     NOT NULL,"
                		+ " NODETYPEID         INT     NOT NULL, "
                		+ " WEIGHT         REAL   NOT NULL, "
                		+ " NAME           TEXT  NOT NULL,"
                		+ " FULLNAME       TEXT NOT NULL,"
                		+ " TEMPLATE       INT(0) NOT NULL)";
                stmt.executeUpdate(sql);
                System.out.println(1);
                
                // Both ends of a dependency reference NODE(ID), and TYPEWEIGHT is stored as text.
                sql = "CREATE TABLE DEPENDENCY"+
                		"(ID INT PRIMARY KEY  NOT NULL,"+
                		" NODE_BEGIN   INT NOT NULL,"+
                		" NODE_END     INT NOT NULL,"+
                		" TYPEID       INT NOT NULL,"+
                		" TYPEWEIGHT   TEXT NOT NULL,"+
                		"FOREIGN KEY(NODE_BEGIN) REFERENCES NODE(ID),"+
                		"FOREIGN KEY (NODE_END) REFERENCES  NODE(ID))";
                stmt.execute(sql);
                System.out.println(2);
                
                sql = "CREATE TABLE NODETYPE(ID   INT PRIMARY KEY, NAME TEXT  NOT NULL)";
                stmt.execute(sql);
                
                System.out.println(3);
                
                sql = "CREATE TABLE DEPENDENCYTYPE(ID   INT PRIMARY KEY, NAME TEXT  NOT NULL)";
                stmt.execute(sql);
                
                System.out.println(4);
                
                sql = "CREATE TABLE LOCATION"+
                	"(ID          INT PRIMARY KEY,"+
    				"FULLPATH     TEXT NOT NULL,"+
    				"NAME         TEXT NOT NULL,"+
    				"PROJECTPATH  TEXT NOT NULL,"+
    				"LINE         TEXT)";
                stmt.execute(sql);
                
                System.out.println(5);
                
                // The composite primary key lets each node-location pair appear once, while one
                // node may have many locations.
                sql = "CREATE TABLE NODE_LOCATION"+
					"(NODEID        INT NOT NULL,"+ 
					" LOCATIONID   INT NOT NULL,"+
					"PRIMARY KEY (NODEID,LOCATIONID),"+
					"FOREIGN KEY(NODEID) REFERENCES NODE(ID),"+
					"FOREIGN KEY (LOCATIONID) REFERENCES LOCATION(ID))";
                stmt.execute(sql);
                System.out.println(6);
                
                // Mirrors NODE_LOCATION for dependencies.
                sql = "CREATE TABLE DEPENDENCY_LOCATION"+
                	"(DEPENDENCYID        INT NOT NULL,"+ 
					" LOCATIONID          INT NOT NULL,"+
					"PRIMARY KEY (DEPENDENCYID,LOCATIONID),"+
					"FOREIGN KEY(DEPENDENCYID) REFERENCES DEPENDENCY(ID),"+
					"FOREIGN KEY (LOCATIONID) REFERENCES LOCATION(ID))";
                stmt.execute(sql);
                
                System.out.println(7);
                // Each PARAM row belongs to exactly one node through NODEID.
                sql = "CREATE TABLE PARAM(ID      INT PRIMARY KEY, "+
                	"NODEID  INT NOT NULL, "+
                	"NAME    TEXT NOT NULL,"+
                	"FOREIGN KEY (NODEID) REFERENCES NODE(ID))";
                stmt.execute(sql);
                stmt.close();
                
            }
        } catch (SQLException e) {
            // Any failure ends creation at that statement, such as "table already exists" when run
            // a second time. Only the message is printed. Because JDBC connections default to
            // auto-commit, tables created before the failure stay in the file.
            System.out.println(e.getMessage());
        }
    }
	public static void main(String[] args) {
		// Always targets database/demo.db.
		createNewDatabase("demo.db");

	}

}
