/*
 * Keeps one shared handle on a SQLite database file stored under a "database" directory, and
 * writes graph nodes and dependencies into it as rows. Call setdbName first, since every
 * connection URL is built from that name. Then call newDB once to create the tables, and after
 * that call writeNode and writeDependency. Both writers format a complete INSERT statement as text
 * and pass it to execQerry. execQerry opens and closes a new connection for each statement. The
 * DEPENDENCY, NODE_LOCATION, DEPENDENCY_LOCATION and PARAM tables refer back to node, dependency
 * and location IDs through foreign keys.
 */
package com.lorvatro.fit.StoreDB;

import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.ClassNode;
import com.lorvatro.fit.graph.models.ast.EnumerationNode;
import com.lorvatro.fit.graph.models.ast.FunctionNode;
import com.lorvatro.fit.graph.models.ast.FunctionPointer;
import com.lorvatro.fit.graph.models.ast.ITemplatable;
import com.lorvatro.fit.graph.models.ast.NamespaceNode;
import com.lorvatro.fit.graph.models.ast.StructNode;
import com.lorvatro.fit.graph.models.ast.UnionNode;
import com.lorvatro.fit.graph.models.ast.VariableNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

public class SQLite {
    /**
     * The shared object is created lazily by getInstance, or replaced by newInStance; callers that
     * kept the previous object still use it.
     */
    private static SQLite instance;
    /**
     * File name relative to the "database" directory; it is read each time a connection URL is
     * built, so changing it redirects later writes.
     */
    private String dbname;
    private SQLite(){

    }
    public String getdbName(){
        return dbname;
    }
    public void setdbName(String name){
        dbname=name;
    }
    public static SQLite getInstance(){
        if (instance == null)
        {
            instance = new SQLite();
        }
        return instance;
    }
    /**
     * Unlike getInstance, this always replaces the shared object, so a name set earlier is lost
     * and must be set again.
     */
    public static SQLite newInStance(){
        instance = new SQLite();
        return instance;
    }
    /**
     * Creates the directory relative to the working directory, then creates the tables in a fixed
     * order: NODE, DEPENDENCY, LOCATION, the two link tables, and PARAM. The CREATE statements
     * have no IF NOT EXISTS, so on a file that already has these tables the first statement
     * throws. The remaining tables are then skipped and only the message is printed.
     */
    public void newDB() {
        File dbdir = new File("database");
        if (!dbdir.exists()){
            // mkdir creates a single level only, and a failure is only reported; the connection
            // attempt below then decides whether the database can be opened.
            if (dbdir.mkdir()){
                System.out.println("Create db diretory done");
            }else{
                System.out.println("Create db directory failed");
            }
        }
        String url = "jdbc:sqlite:database/"+dbname;

        // Opening a SQLite URL for a file that does not exist creates the file, which is why this
        // connection yields a new, empty database.
        try (Connection conn = DriverManager.getConnection(url)) {
            if (conn != null) {
                DatabaseMetaData meta = conn.getMetaData();
                System.out.println("The driver name is " + meta.getDriverName());
                System.out.println("A new database has been created.");
                // One statement object is reused for all six CREATE TABLE commands. The TEMPLATE
                // column receives 0 or 1 from writeNode, and LOCATION.LINE is the only nullable
                // text column.
                Statement stmt = conn.createStatement();
                // tạo table node
                String sql = "CREATE TABLE NODE (ID INT PRIMARY KEY     NOT NULL,"+
                            " NODETYPE       TEXT     NOT NULL, "+
                            " WEIGHT         REAL   NOT NULL, "+
                            " NAME           TEXT  NOT NULL,"+
                            " FULLNAME       TEXT NOT NULL, "+
                            " TEMPLATE       INT(0) NOT NULL)";
                stmt.executeUpdate(sql);
                System.out.println(1);
                // tạo table dependency
                sql="CREATE TABLE DEPENDENCY("+"ID INT PRIMARY KEY  NOT NULL,"+
                        " NODE_BEGIN   INT NOT NULL,"+
                        " NODE_END     INT NOT NULL,"+
                        " TYPENAME     TEXT NOT NULL,"+
                        " WEIGHT       REAL NOT NULL,"+
                        "FOREIGN KEY(NODE_BEGIN) REFERENCES NODE(ID),"+
                        "FOREIGN KEY (NODE_END) REFERENCES  NODE(ID))";
                stmt.execute(sql);
                System.out.println(2);
                // tạo table Location
                sql="CREATE TABLE LOCATION("+"ID          INT PRIMARY KEY,"+
                        "FULLPATH     TEXT NOT NULL,"+
                        "NAME         TEXT NOT NULL,"+
                        "PROJECTPATH  TEXT NOT NULL,"+
                        "LINE         TEXT)";
                stmt.execute(sql);
                System.out.println(5);
                //tạo table liên kết node và location
                sql="CREATE TABLE NODE_LOCATION("+
                        "NODEID        INT NOT NULL, "+
                        "LOCATIONID   INT NOT NULL,"+
                        "PRIMARY KEY (NODEID,LOCATIONID),"+
                        "FOREIGN KEY(NODEID) REFERENCES NODE(ID),"+
                        "FOREIGN KEY (LOCATIONID) REFERENCES LOCATION(ID))";
                stmt.execute(sql);
                System.out.println(6);
                // tạo table liên kết dependency và location
                sql="CREATE TABLE DEPENDENCY_LOCATION("+
                        "DEPENDENCYID        INT NOT NULL, "+
                        "LOCATIONID          INT NOT NULL,"+
                        "PRIMARY KEY (DEPENDENCYID,LOCATIONID),"+
                        "FOREIGN KEY(DEPENDENCYID) REFERENCES DEPENDENCY(ID),"+
                        "FOREIGN KEY (LOCATIONID) REFERENCES LOCATION(ID))";
                stmt.execute(sql);
                System.out.println(7);
                //tạo table param
                sql="CREATE TABLE PARAM("+
                        "ID      INT PRIMARY KEY, "+
                        "NODEID  INT , "+
                        "NAME    TEXT NOT NULL,"+
                        "FOREIGN KEY (NODEID) REFERENCES NODE(ID))";
                stmt.execute(sql);
                stmt.close();
                conn.close();
            }

        } catch (SQLException e) {
            System.out.println(e.getMessage());
        }
    }
    /**
     * Runs one update statement on a fresh connection. It loads the SQLite driver class by name
     * first, so a missing driver surfaces as ClassNotFoundException. Every exception is caught and
     * printed, so callers such as writeNode never learn that an insert failed.
     */
    public void execQerry(String query)
    {
        Connection c = null;
        Statement stmt = null;
        try {
            Class.forName("org.sqlite.JDBC");
            c = DriverManager.getConnection("jdbc:sqlite:database/"+dbname);
            if (c != null){
                    stmt = c.createStatement();
                    stmt.executeUpdate(query);
                    stmt.close();
                    c.close();
            }else {
                System.err.println("Error Can't open db "+ dbname);
            }
        } catch ( Exception e ) {
            System.err.println( e.getClass().getName() + ": " + e.getMessage() );
        } finally {
            // A failed update skips the closes above; closing the connection also closes its
            // statement.
            try {
                if (c != null) c.close();
            } catch (SQLException e) {
                System.err.println( e.getClass().getName() + ": " + e.getMessage() );
            }
        }
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value){
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds a NODE row from the node's ID, type label, weight, names and template flag. Both name
     * fields are escaped before being placed inside quotes.
     */
    public void writeNode(AbstractNode node){
        long id = node.getId();
        String type = getNodeType(node);
        String name = node.getName();
        String fullname = node.getFullName();
        float weight = node.getWeight();
        boolean isTemplate = false;
        // Only ITemplatable nodes can be flagged; every other node is stored with TEMPLATE 0.
        if (node instanceof ITemplatable){
            ITemplatable tmp = (ITemplatable) node;
            isTemplate = tmp.isTemplate();
        }
        int template = isTemplate?1:0;
        String sql="INSERT INTO NODE (ID,NODETYPE,WEIGHT,NAME,FULLNAME,TEMPLATE) "+
                "VALUES (%d,'%s',%f,'%s','%s',%d)";
        // Locale.ROOT fixes '.' as the decimal separator. A weight of 1.5 becomes 1.500000; in a
        // comma locale it would become 1,500000, which SQL would read as two values and break the
        // column count.
        sql=String.format(Locale.ROOT,sql,id,type,weight,escapeSql(name),escapeSql(fullname),template);
        System.out.println(sql);
        execQerry(sql);

        if (node.getClass().equals(FunctionNode.class)){
        }
    }

    /**
     * Writes one DEPENDENCY row keyed by the dependency's own ID, linking the begin and end node
     * IDs and storing the type's name() string and its weight.
     */
    public void writeDependency(Dependency dependency){
        int id = dependency.getId();
        String type=dependency.getType().name();
        long nodeBegin = dependency.getBeginNode().getId();
        long nodeEnd = dependency.getEndNode().getId();
        float weight = dependency.getWeight();
        String sql ="INSERT INTO DEPENDENCY(ID,NODE_BEGIN,NODE_END,TYPENAME,WEIGHT) "+
                "VALUES(%d,%d,%d,'%s',%f)";
        sql=String.format(Locale.ROOT,sql,id,nodeBegin,nodeEnd,type,weight);
        execQerry(sql);
    }

    /**
     * Each node class is instantiated once when SQLite is loaded, only to obtain its Class object,
     * so these constructors run at class initialisation.
     */
    private static Class functionType = new FunctionNode().getClass();
    private static Class classType = new ClassNode().getClass();
    private static Class namespaceType = new NamespaceNode().getClass();
    private static Class structType = new StructNode().getClass();
    private static Class enumerationType = new EnumerationNode().getClass();
    private static Class unionType = new UnionNode().getClass();
    private static Class variableType = new VariableNode().getClass();
    private static Class functionPointerType = new FunctionPointer().getClass();

    /**
     * Compares the exact runtime class, not instanceof. A subclass of any of these eight types
     * therefore falls through to "undefined", and the order of the checks does not affect the
     * result.
     */
    private String getNodeType(AbstractNode node){
        Class type = node.getClass();

        if (type.equals(functionType)){
            return "function";
        }
        if (type.equals(classType)){
            return "class";
        }
        if (type.equals(structType)){
            return "struct";
        }
        if (type.equals(namespaceType)){
            return "namespace";
        }
        if (type.equals(enumerationType)){
            return "enum";
        }
        if (type.equals(unionType)){
            return "union";
        }
        if (type.equals(variableType)){
            return "variable";
        }
        if (type.equals(functionPointerType)){
            return "functionpointer";
        }
        return "undefined";
    }


}
