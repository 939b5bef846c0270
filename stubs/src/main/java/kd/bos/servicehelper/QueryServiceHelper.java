// Stand-in for the BOS platform's query service: turns "path alias" selects and filters into SQL on the stand-in database.
package kd.bos.servicehelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    private static final Pattern PATH = Pattern.compile("[a-z][\\w.]*");

    /**
     * orderBys is ignored here, so rows come in the database's order, unlike the platform, which
     * sorts by it.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entityName);
        List<String> names = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (String item : selectFields.split(",")) {
            String[] parts = item.trim().split("\\s+");
            paths.add(parts[0]);
            names.add(parts[parts.length - 1]);
        }
        List<String> conditions = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            conditions.add(filter.getExpression());
            params.addAll(List.of(filter.getValues()));
        }
        String where = conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions);
        String from = " FROM " + type.getAlias() + " h";
        if ((selectFields + where).contains("entryentity.")) {
            EntryProp entry = (EntryProp) type.getProperty("entryentity");
            from += " JOIN " + entry.getAlias() + " e ON e.FID = h.FID";
        }
        String sql = "SELECT " + columns(type, String.join(",", paths)) + from + columns(type, where);
        try (Connection connection = DB.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                statement.setObject(i + 1, params.get(i));
            }
            List<Object[]> rows = new ArrayList<>();
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    Object[] row = new Object[names.size()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = resultSet.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
            return new DataSet(new RowMeta(names.toArray(new String[0])), rows);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String columns(MainEntityType type, String text) {
        return PATH.matcher(text).replaceAll(match -> {
            String[] path = match.group().split("\\.");
            if (path.length == 1) {
                return "h." + type.getProperty(path[0]).getAlias();
            }
            EntryProp entry = (EntryProp) type.getProperty(path[0]);
            return "e." + entry.getItemType().getProperty(path[1]).getAlias();
        });
    }
}
