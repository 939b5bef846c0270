/*
 * Runs the pegging job against the embedded database and checks what it writes. Each test starts
 * from the schema plus the sample script and may add calc rows with plain inserts before calling
 * execute with a context name and a bill number. The cases cover the columns of one pegged demand,
 * which added rows are left out, a run of over five thousand rows followed by a second run, and
 * the id generator and per-context counters.
 */
package kd.mmc.mrp.algox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.mmc.mrp.algox.job.MRPCreatePegInfoJob;
import kd.mmc.mrp.algox.util.IDGen;
import kd.mmc.mrp.algox.util.MRPAlgoxCache;

public class PegInfoJobTest {

    private static final Timestamp PLAN_DATE = Timestamp.valueOf("2026-12-01 00:00:00");

    /**
     * JUnit 4 makes a new test instance for every test method, so each test gets its own job
     * object.
     */
    private final MRPCreatePegInfoJob job = new MRPCreatePegInfoJob(PLAN_DATE);

    @Before
    public void loadSample() throws SQLException {
        // The in-memory database outlives its connections, so dropping everything first keeps rows
        // and headers inserted by an earlier test out of the next test's counts.
        PegInfoExample.execute("DROP ALL OBJECTS");
        PegInfoExample.load("classpath:/sample.sql");
    }

    @Test
    public void pegsTheRunOntoTheLowestLlcDemand() throws SQLException {
        assertEquals(5, job.execute("ctx", "MRP-001"));
        Map<String, Object> bill = PegInfoExample.query("SELECT * FROM T_MRP_PEGINFODATA").get(0);
        assertEquals("MRP-001", bill.get("FBILLNO"));
        assertEquals("C", bill.get("FBILLSTATUS"));
        List<Map<String, Object>> rows = PegInfoExample.query(
                "SELECT * FROM T_MRP_PEGINFODATAENTRY WHERE FREQUIREBILLNO = 'SO-1' ORDER BY FSUPPLYBILLNO");
        assertEquals(3, rows.size());
        for (Map<String, Object> row : rows) {
            assertEquals(bill.get("FID"), row.get("FID"));
            assertNotNull(row.get("FENTRYID"));
            assertNotNull(row.get("FSEQ"));
            assertEquals(1L, row.get("FREQUIREORG"));
            assertEquals(101L, row.get("FREQUIREMATERIAL"));
            assertEquals("SO-1", row.get("FREQBILLNO"));
            // BigDecimal.equals also compares scale, so the expected value needs four decimals to
            // match the stored column, and a plain 15 would fail.
            assertEquals(new BigDecimal("15.0000"), row.get("FREQUIREQTY"));
            assertEquals(PLAN_DATE, row.get("FREQUIREDATE"));
            assertEquals(1L, row.get("FREQUIREUNIT"));
            assertEquals(501L, row.get("FCONFIGUREDCODEDEM"));
        }
        // With rows sorted by supply bill number, index 1 is MO-1, whose supply unit 2 and
        // configured code 503 differ from the demand's 1 and 501 checked above.
        assertEquals("MO-1", rows.get(1).get("FSUPPLYBILLNO"));
        assertEquals(2L, rows.get(1).get("FSUPPLYUNIT"));
        assertEquals(503L, rows.get(1).get("FCONFIGUREDCODESUP"));
    }

    @Test
    public void filtersGroupsAndDropsRowsWithoutUnits() throws SQLException {
        // The added rows cover another run's FID 2, zero demand, a blank supply type, two rows
        // with a blank source bill that share FBILLID 930, and material 104 used once as demand
        // and once as supply.
        PegInfoExample.execute("INSERT INTO T_MRP_CALCDETAILENTRY (FID, FENTRYID, FREQSOURCEBILLNO, FBILLID, FBILLENTRYID,"
                + " FMATERIAL, FSUPMATERIAL, FLLC, FDEMANDQTY, FSUPPLYQTY, FSUPPLYBILLTYPE, FSUPPLYBILLNO) VALUES"
                + " (2, 21, 'SO-3', 0, 0, 101, 101, 0, 1, 1, 'PUR', 'OTHER-RUN'),"
                + " (1, 22, 'SO-3', 0, 0, 101, 101, 0, 0, 1, 'PUR', 'NO-DEMAND'),"
                + " (1, 23, 'SO-3', 0, 0, 101, 101, 0, 1, 1, ' ', 'NO-TYPE'),"
                + " (1, 24, ' ', 930, 931, 102, 102, 0, 4, 4, 'PUR', 'FC-SAME'),"
                + " (1, 25, ' ', 930, 932, 102, 102, 0, 2, 2, 'PUR', 'FC-OTHER'),"
                + " (1, 26, 'SO-4', 0, 0, 104, 101, 0, 1, 1, 'PUR', 'NO-UNIT'),"
                + " (1, 28, 'SO-2', 0, 0, 103, 104, 1, 1, 1, 'PUR', 'SUP-NO-UNIT')");
        // Only FC-SAME and FC-OTHER of the seven added rows appear in the expected list below, so
        // the count rises from 5 to 7.
        assertEquals(7, job.execute("ctx", "MRP-001"));
        // The cast turns 15.0000 into 15, and sorting the joined text gives a fixed order to
        // compare as one string.
        List<Object> pegged = PegInfoExample.query("SELECT FSUPPLYBILLNO || '=' || CAST(FREQUIREQTY AS INT) P"
                + " FROM T_MRP_PEGINFODATAENTRY ORDER BY P").stream().map(row -> row.get("P")).collect(Collectors.toList());
        assertEquals("[FC-OTHER=2, FC-SAME=7, INV-1=15, INV-2=7, MO-1=15, PO-1=15, PO-2=8]", pegged.toString());
    }

    @Test
    public void writesFullBatchesAndCountsEachRunAlone() throws SQLException {
        PegInfoExample.execute("INSERT INTO T_MRP_CALCDETAIL VALUES (3, 'BIG'), (4, 'SMALL')");
        // SYSTEM_RANGE is inclusive, so X runs from 100 to 5102, giving 5003 rows: 5101 and 5102
        // go to FID 4, and the other 5001 go to FID 3, each with its own source bill.
        PegInfoExample.execute("INSERT INTO T_MRP_CALCDETAILENTRY (FID, FENTRYID, FREQSOURCEBILLNO, FMATERIAL, FSUPMATERIAL,"
                + " FLLC, FDEMANDQTY, FSUPPLYQTY, FSUPPLYBILLTYPE) SELECT CASE WHEN X > 5100 THEN 4 ELSE 3 END, X, 'B' || X,"
                + " 101, 101, 0, 1, 1, 'PUR' FROM SYSTEM_RANGE(100, 5102)");
        // Only header FID 3 carries BIG, so the sample rows and the two SMALL rows stay out of
        // this count.
        assertEquals(5001, job.execute("ctx", "BIG"));
        assertEquals(5001L, PegInfoExample.query("SELECT COUNT(*) N FROM T_MRP_PEGINFODATAENTRY").get(0).get("N"));
        // Getting 2 rather than 5003 shows the count covers this run alone.
        assertEquals(2, job.execute("ctx", "SMALL"));
    }

    @Test
    public void idsAreDistinctAndCountersSeparatePerContext() {
        IDGen idGen = new IDGen(3);
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            ids.add(idGen.next());
        }
        assertEquals(10, ids.size());
        MRPAlgoxCache first = new MRPAlgoxCache("first");
        MRPAlgoxCache second = new MRPAlgoxCache("second");
        first.inc("cnt");
        // incrBy with 0 reads a counter without changing it, and a counter that was never touched
        // or was removed reads 0.
        assertEquals(1, first.incrBy("cnt", 0));
        first.incrBy("cnt", 5);
        assertEquals(6, first.incrBy("cnt", 0));
        assertEquals(0, second.incrBy("cnt", 0));
        first.remove("cnt");
        assertEquals(0, first.incrBy("cnt", 0));
    }
}
