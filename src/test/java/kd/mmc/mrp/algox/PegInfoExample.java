/*
 * Gives the tests and a command-line run one way into the embedded database: load runs the schema
 * script and then a data script, execute runs one statement, and query returns rows as
 * column-to-value maps, each call on its own connection from DB.
 */
package kd.mmc.mrp.algox;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.mmc.mrp.algox.job.MRPCreatePegInfoJob;

// The host's part: loads the schema and a data file, runs the job and prints what it wrote.
public class PegInfoExample {

    public static void main(String[] args) throws Exception {
        load(args[0]);
        // The third argument fills both parameters of execute, the slot where the tests pass a
        // context name and the bill number, and the printed count is whatever the job returns.
        int count = new MRPCreatePegInfoJob(new SimpleDateFormat("yyyy-MM-dd").parse(args[1])).execute(args[2], args[2]);
        System.out.println("pegged rows: " + count);
        String bill = "FROM T_MRP_PEGINFODATA WHERE FBILLNO = '" + args[2] + "'";
        query("SELECT * " + bill).forEach(System.out::println);
        // Entries are tied to the header through its FID and printed in FSEQ order.
        query("SELECT * FROM T_MRP_PEGINFODATAENTRY WHERE FID IN (SELECT FID " + bill + ") ORDER BY FSEQ").forEach(System.out::println);
    }

    static void load(String dataFile) throws SQLException {
        execute("RUNSCRIPT FROM 'classpath:/mrp_peginfo_schema.sql'");
        execute("RUNSCRIPT FROM '" + dataFile + "'");
    }

    static void execute(String sql) throws SQLException {
        // A connection per statement still sees earlier data because DB's default H2 URL, with
        // DB_CLOSE_DELAY=-1, keeps the in-memory database open after connections close.
        try (Connection connection = DB.getConnection(); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    static List<Map<String, Object>> query(String sql) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Connection connection = DB.getConnection(); Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(sql)) {
            ResultSetMetaData meta = resultSet.getMetaData();
            while (resultSet.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    // getColumnLabel gives the SELECT alias where one is set, such as P or N, and
                    // that alias is the key the tests read back.
                    row.put(meta.getColumnLabel(i), resultSet.getObject(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
