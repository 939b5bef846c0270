/*
 * Builds pegging records for one MRP run. It saves a peg master record, then reads the run's
 * calculation detail lines that have positive demand and supply quantities and a supply bill type.
 * It merges each group of lines onto one demand view and writes the rows as entries of that
 * master. Lines with a source bill number are read in four shards by entry id and grouped by that
 * number; the other lines are grouped by bill id and bill entry id. The constructor's init builds
 * the select list, the change-field list and the insert SQL that getDataSetX, the reduce function
 * and the output rely on, and getDataSetX creates the session that execute later commits.
 */
package kd.mmc.mrp.algox.job;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.OrmInput;
import kd.bos.algox.AlgoX;
import kd.bos.algox.Collector;
import kd.bos.algox.DataSetX;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.JobSession;
import kd.bos.algox.RowX;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.mrp.algox.function.PegInfoOutPut;
import kd.mmc.mrp.algox.util.TimeLog;

public class MRPCreatePegInfoJob {

    private static final Log logger = LogFactory.getLog(MRPCreatePegInfoJob.class);

    private final static String TB_PEG = "mrp_peginfodata";
    private final static String TB_DETAIL = "mrp_calcdetail";
    private final static String TB_MT = "bd_material";

    /**
     * Filled by init with the select list of detail entry fields, each aliased to its own key,
     * e.g. entryentity.requireorg requireorg.
     */
    private static String DETAIL_FIELD;
    /**
     * Demand-side fields that the reduce copies from the lowest-llc row onto every other row of
     * its group.
     */
    private static String[] FIELD_NEED_CHANGE;
    private static String INSERT_SQL;

    private Date planDate;

    private JobSession session;

    public MRPCreatePegInfoJob(Date planDate) {
        this.planDate = planDate;
        init();
    }

    /**
     * Uses a 120-minute commit timeout and a 120-minute running timeout.
     */
    public int execute(String contextId, String runLogNumber) {
        return this.execute(contextId, runLogNumber, 120, 120, TimeUnit.MINUTES);
    }

    /**
     * Builds the pipeline, attaches the batched output, then commits the session with parallelism
     * 4; the row count is read from the shared cache after commit returns, and the cache entry is
     * removed only afterwards.
     */
    public int execute(String contextId, String runLogNumber, int commitTimeout, int runningTimeout, TimeUnit timeUnit) {
        QFilter logFilter = new QFilter("caculatelog", "=", runLogNumber);
        // 需求数量
        QFilter demandFilter = new QFilter("entryentity.demandqty", ">", 0);
        // 供给数量
        QFilter supplyFilter = new QFilter("entryentity.supplyqty", ">", 0);
        // 供给单据类型
        QFilter typeFilter = new QFilter("entryentity.supplybilltype", "!=", ' ');
        QFilter[] filters = {logFilter, demandFilter, supplyFilter, typeFilter};
        // llc, billid and billentryid are selected only for choosing and grouping rows and are
        // dropped again before output.
        String sel = DETAIL_FIELD + ",entryentity.llc llc,entryentity.billid billid,entryentity.billentryid billentryid";
        DataSetX dataSetX = this.getDataSetX(filters, sel, runLogNumber);
        RowMeta rowMeta = dataSetX.getRowMeta();
        PegInfoOutPut output = new PegInfoOutPut(contextId, INSERT_SQL, rowMeta);
        dataSetX.output(output);
        try (TimeLog timeLog = TimeLog.get("CreatePegInfoTimeLog")) {
            session.getContext().setParallelism(4);
            session.commit(commitTimeout, runningTimeout, timeUnit);
            int rowSize = output.getRowSize();
            output.removeCache();
            timeLog.cost();
            return rowSize;
        }
    }

    /**
     * Saves the peg master first so its primary key can be stamped into every entry row's id
     * field, then creates the session kept in the field that execute commits; the result is the
     * union of the source-bill branch and the no-source-bill branch.
     */
    private DataSetX getDataSetX(QFilter[] filters, String sel, String runLog) {
        DynamicObject dyn = BusinessDataServiceHelper.newDynamicObject(TB_PEG);
        dyn.set("billno", runLog);
        dyn.set("billstatus", "C");
        dyn.set("creator", RequestContext.get().getCurrUserId());
        dyn.set("createtime", new Date());
        // save master
        DynamicObject[] saved = SaveServiceHelper.save(new DynamicObject[]{dyn});
        Object id = saved[0].getPkValue();
        String billKey = "reqsourcebillno";
        String eBillKey = "entryentity." + billKey;
        String eeKey = "entryentity.id";
        // The two filters split the lines by whether the source bill number differs from a single
        // space.
        QFilter hasBillno = new QFilter(eBillKey, "!=", ' ');
        QFilter noBillno = new QFilter(eBillKey, "=", ' ');
        // 分组分片
        QFilter ekF1 = QFilter.of(eeKey + " % 4 = 0");
        QFilter ekF2 = QFilter.of(eeKey + " % 4 = 1");
        QFilter ekF3 = QFilter.of(eeKey + " % 4 = 2");
        QFilter ekF4 = QFilter.of(eeKey + " % 4 = 3");
        session = AlgoX.createSession(this.getClass().getName());
        List<QFilter> hasFilters = new ArrayList<>(Arrays.asList(filters));
        hasFilters.add(hasBillno);
        List<QFilter> noFilters = new ArrayList<>(Arrays.asList(filters));
        noFilters.add(noBillno);
        // assist fields
        Field[] fields = new Field[]{
                new Field("requireunit", DataType.LongType),
                new Field("supplyunit", DataType.LongType),
                new Field("configuredcodedem", DataType.LongType),
                new Field("id", DataType.LongType),
                new Field("entryid", DataType.LongType),
                new Field("seq", DataType.IntegerType)
        };
        // Units and the demand configured code start at 0 and are filled by the reduce, id is the
        // saved master's key, and entryid and seq are filled by PegInfoOutPut. Once rmvs is
        // removed, the row layout matches the insert columns built in init: the 33 mapped detail
        // fields, then requireunit, supplyunit, configuredcodedem, FID, FENTRYID and FSEQ.
        Object[] vals = new Object[]{0L, 0L, 0L, id, 0L, 0};
        DataSetX ds1, ds2;
        // 有来源单据
        Input input11 = new OrmInput("CreatePegInfoDataStep1", TB_DETAIL, sel, this.toArray(hasFilters, ekF1));
        Input input12 = new OrmInput("CreatePegInfoDataStep2", TB_DETAIL, sel, this.toArray(hasFilters, ekF2));
        Input input13 = new OrmInput("CreatePegInfoDataStep3", TB_DETAIL, sel, this.toArray(hasFilters, ekF3));
        Input input14 = new OrmInput("CreatePegInfoDataStep4", TB_DETAIL, sel, this.toArray(hasFilters, ekF4));
        ds1 = session.fromInput(new Input[]{input11, input12, input13, input14});
        ds1 = ds1.addFields(fields, vals);
        // Grouping is by the source bill number alone, so lines from different shards that share a
        // number meet in one group.
        ds1 = ds1.groupBy(new String[]{billKey}).reduceGroup(new PegInfoReduceFunction(ds1.getRowMeta(), planDate.getTime()));
        ds1 = ds1.removeFields(rmvs);
        // 无来源单据
        Input input2 = new OrmInput("CreatePegInfoDataStep2", TB_DETAIL, sel, noFilters.toArray(new QFilter[0]));
        ds2 = session.fromInput(input2);
        ds2 = ds2.addFields(fields, vals);
        // Without a source bill number, lines are grouped per demand bill entry instead.
        ds2 = ds2.groupBy(new String[]{"billid", "billentryid"}).reduceGroup(new PegInfoReduceFunction(ds2.getRowMeta(), planDate.getTime()));
        ds2 = ds2.removeFields(rmvs);
        return ds1.union(ds2);
    }

    /**
     * Grouping-only columns, removed so the row width matches the insert SQL.
     */
    private static String[] rmvs = {"llc", "billid", "billentryid"};

    /**
     * Copies the shared filters so each shard gets its own array with one modulo filter added.
     */
    private QFilter[] toArray(List<QFilter> hasFilters, QFilter ekFilter) {
        List<QFilter> list = new ArrayList<>(hasFilters.size() + 1);
        list.addAll(hasFilters);
        list.add(ekFilter);
        return list.toArray(new QFilter[0]);
    }

    /**
     * Collapses one group of detail lines into pegging rows that all share the demand side of the
     * group's lowest-llc line.
     */
    private static class PegInfoReduceFunction extends GroupReduceFunction implements Serializable {

        static final long serialVersionUID = 42L;

        RowMeta rowMeta;
        int[] changeIndexes;
        int qtyIndex;
        int llcIndex;
        int dateIdx;
        int mtIdx;
        int supMtIdx;
        int requireUnitIdx;
        int supplyUnitIdx;
        int configuredcodesupIdx;
        int configuredcodedemIdx;
        Timestamp planDateStamp;

        /**
         * Maps material id to base unit; it is transient, so it is null after deserialization and
         * fetchUnit reloads it on the first reduce.
         */
        transient Map<Long, Long> mtUnitMap;

        /**
         * Field indexes are resolved once against the row layout produced by addFields;
         * FIELD_NEED_CHANGE must already be set by init.
         */
        PegInfoReduceFunction(RowMeta rowMeta, long planDate) {
            this.rowMeta = rowMeta;
            this.planDateStamp = new Timestamp(planDate);
            this.changeIndexes = new int[FIELD_NEED_CHANGE.length];
            int changeIdx = 0;
            for (String changeField : FIELD_NEED_CHANGE) {
                this.changeIndexes[changeIdx++] = rowMeta.getFieldIndex(changeField);
            }
            this.qtyIndex = rowMeta.getFieldIndex("demandqty");
            this.llcIndex = rowMeta.getFieldIndex("llc");
            this.dateIdx = rowMeta.getFieldIndex("origindemanddate");
            this.mtIdx = rowMeta.getFieldIndex("material");
            this.supMtIdx = rowMeta.getFieldIndex("supmaterial");
            this.requireUnitIdx = rowMeta.getFieldIndex("requireunit");
            this.supplyUnitIdx = rowMeta.getFieldIndex("supplyunit");
            this.configuredcodesupIdx = rowMeta.getFieldIndex("configuredcode");
            this.configuredcodedemIdx = rowMeta.getFieldIndex("configuredcodedem");
        }

        /**
         * Loads the base unit of every material once per instance, with no filter; later calls
         * return at once.
         */
        private void fetchUnit() {
            if (this.mtUnitMap != null) {
                return;
            }
            logger.warn("mrprrunner-peginfo-algox, initialize material unit");
            try (DataSet ds = QueryServiceHelper.queryDataSet("fetchUnit", TB_MT, "id,baseunit", null, null)) {
                this.mtUnitMap = new HashMap<>(1024);
                for (Row row : ds) {
                    this.mtUnitMap.put(row.getLong(0), row.getLong(1));
                }
            }
        }

        /**
         * Example: rows with llc 2 and qty 5, llc 1 and qty 3, and llc 1 and qty 4 select the
         * first llc-1 row and sum 3 and 4 to 7. Every emitted row then gets demandqty 7 plus that
         * row's demand fields, while the llc-2 quantity is left out of the sum.
         */
        @Override
        public void reduce(Iterable<RowX> iterable, Collector collect) {
            fetchUnit();
            RowX minLLCRow = null;
            Integer minLLC = Integer.MAX_VALUE;
            Map<Integer, BigDecimal> llcToQty = new HashMap<>(16);
            List<RowX> result = new ArrayList<>(128);
            for (RowX rowX : iterable) {
                Integer llc = rowX.getInteger(this.llcIndex);
                // The strict comparison keeps the first row met among rows with the same lowest
                // llc.
                if (minLLC.compareTo(llc) > 0) {
                    minLLCRow = rowX;
                    minLLC = llc;
                }
                BigDecimal qty = rowX.getBigDecimal(this.qtyIndex);
                BigDecimal qtySum = llcToQty.getOrDefault(llc, BigDecimal.ZERO);
                qtySum = qtySum.add(qty);
                llcToQty.put(llc, qtySum);
                result.add(rowX);
            }
            // An empty group emits nothing.
            if (minLLCRow == null) {
                return;
            }
            Date date = minLLCRow.getDate(this.dateIdx);
            // A missing demand date, or one earlier than the plan date, is raised to the plan
            // date.
            if (date == null || date.compareTo(this.planDateStamp) < 0) {
                minLLCRow.set(this.dateIdx, this.planDateStamp);
            }
            BigDecimal qtySum = llcToQty.getOrDefault(minLLC, BigDecimal.ZERO);
            Long reqUid = mtUnitMap.get(minLLCRow.getLong(this.mtIdx));
            // Without a base unit for the demand material, the whole group is logged and dropped.
            if (reqUid == null || reqUid == 0L) {
                logger.error(String.format("mrprrunner-peginfo-algox-empty-unit-main, mId: %s", minLLCRow.getLong(this.mtIdx)));
                return;
            }
            // requireunit and configuredcodedem are set on the chosen row before the loop because
            // both are in FIELD_NEED_CHANGE and are then copied from it to the other rows.
            minLLCRow.set(this.requireUnitIdx, reqUid);
            // The demand configured code takes the chosen row's supply configured code.
            minLLCRow.set(this.configuredcodedemIdx, minLLCRow.get(this.configuredcodesupIdx));
            for (RowX rowX : result) {
                // 更改字段为最小LLC的值
                if (rowX != minLLCRow) {
                    for (int idx : changeIndexes) {
                        rowX.set(idx, minLLCRow.get(idx));
                    }
                }
                Long supUid = mtUnitMap.get(rowX.getLong(this.supMtIdx));
                // A row whose supply material has no base unit is logged and skipped on its own;
                // the rest of the group is still emitted.
                if (supUid == null || supUid == 0L) {
                    logger.error(String.format("mrprrunner-peginfo-algox-empty-unit-sub, mId: %s", rowX.getLong(this.supMtIdx)));
                    continue;
                }
                rowX.set(this.supplyUnitIdx, supUid);

                // Every emitted row carries the group's summed demand quantity, not its own.
                rowX.set(this.qtyIndex, qtySum);
                collect.collect(rowX);
            }
        }

        @Override
        public RowMeta getResultRowMeta() {
            return this.rowMeta;
        }
    }

    /**
     * Runs from the constructor and overwrites the static fields for each new job. Map keys are
     * detail entry fields and values are peg entry fields, and the LinkedHashMap keeps both in one
     * order so the select columns line up with the insert columns.
     */
    private void init() {
        Map<String, String> DETAIL_PEG_FIELDS = new LinkedHashMap<>(32);
        DETAIL_PEG_FIELDS.put("requireorg", "requireorg");
        DETAIL_PEG_FIELDS.put("demandbilltype", "requirebilltpye");
        DETAIL_PEG_FIELDS.put("material", "requirematerial");
        DETAIL_PEG_FIELDS.put("demandauxpty", "demandauxpty");
        DETAIL_PEG_FIELDS.put("requireoperator", "requireoperator");
        DETAIL_PEG_FIELDS.put("reqsourcebillno", "requirebillno");
        DETAIL_PEG_FIELDS.put("billno", "reqbillno");
        DETAIL_PEG_FIELDS.put("billentryseq", "requirebillseq");
        DETAIL_PEG_FIELDS.put("demandqty", "requireqty");
        DETAIL_PEG_FIELDS.put("origindemanddate", "requiredate");
        DETAIL_PEG_FIELDS.put("reqpriority", "requirepriority");
        DETAIL_PEG_FIELDS.put("supplybillno", "supplybillno");
        DETAIL_PEG_FIELDS.put("supplybillentryseq", "supplybillentryseq");
        DETAIL_PEG_FIELDS.put("supmaterial", "supplymaterial");
        DETAIL_PEG_FIELDS.put("supplyauxpty", "supplyauxpty");
        DETAIL_PEG_FIELDS.put("supplybilltype", "supplybilltpye");
        DETAIL_PEG_FIELDS.put("supplyoperator", "supplyoperator");
        DETAIL_PEG_FIELDS.put("supplyqty", "supplyqty");
        DETAIL_PEG_FIELDS.put("demanddate", "supplydate");
        DETAIL_PEG_FIELDS.put("supplydate", "actualdate");
        DETAIL_PEG_FIELDS.put("supplyorg", "supplyorg");
        DETAIL_PEG_FIELDS.put("supplydetail", "supplydetail");
        DETAIL_PEG_FIELDS.put("demandbillf7", "demandbillf7");
        DETAIL_PEG_FIELDS.put("supplybillf7", "supplybillf7");
        DETAIL_PEG_FIELDS.put("supplantag", "supplantag");
        DETAIL_PEG_FIELDS.put("configuredcode", "configuredcodesup");
        DETAIL_PEG_FIELDS.put("tracknumber", "tracknumberdem");
        DETAIL_PEG_FIELDS.put("suptracknumber", "tracknumbersup");
        DETAIL_PEG_FIELDS.put("demandproject", "demandproject");
        DETAIL_PEG_FIELDS.put("supplyproject", "supplyproject");
        DETAIL_PEG_FIELDS.put("demandplanscope", "demandplanscope");
        DETAIL_PEG_FIELDS.put("supplyplanscope", "supplyplanscope");
        DETAIL_PEG_FIELDS.put("materialattr", "materialattr");
        FIELD_NEED_CHANGE = new String[]{"requireorg", "demandbilltype", "material", "requireoperator", "billno", "billentryseq",
                "origindemanddate", "reqpriority", "demanddate", "requireunit", "configuredcodedem", "tracknumber", "demandauxpty"};

        StringBuilder sb = new StringBuilder(256);
        for (String key : DETAIL_PEG_FIELDS.keySet()) {
            sb.append("entryentity.").append(key).append(' ').append(key).append(',');
        }
        String fieldList = sb.toString();
        // Drops the trailing comma.
        DETAIL_FIELD = fieldList.substring(0, fieldList.length() - 1);

        // Column names come from each peg entry property's alias, upper-cased.
        MainEntityType pegType = MetadataServiceHelper.getDataEntityType(TB_PEG);
        EntryProp pegEntry = (EntryProp) pegType.getProperty("entryentity");
        DataEntityPropertyCollection pegProps = pegEntry.getItemType().getProperties();
        Collection<String> values = new ArrayList<>(DETAIL_PEG_FIELDS.values());
        values.add("requireunit");
        values.add("supplyunit");
        values.add("configuredcodedem");
        StringBuilder sql = new StringBuilder(128);
        StringBuilder qes = new StringBuilder(64);
        sql.append("INSERT INTO T_MRP_PEGINFODATAENTRY(");
        qes.append('(');
        for (String value : values) {
            IDataEntityProperty property = pegProps.get(value);
            String alias = property.getAlias().toUpperCase();
            sql.append(alias).append(',');
            qes.append("?,");
        }
        // Three more placeholders for FID, FENTRYID and FSEQ; with the 33 mapped fields and the
        // three added ones this gives 39 parameters, one for each field left in a row after rmvs
        // is removed.
        qes.append("?,?,?)");
        sql.append("FID,FENTRYID,FSEQ) VALUES ").append(qes);
        INSERT_SQL = sql.toString();
    }
}
