/*
 * Builds SQL statement strings by concatenation: table, index, insert, update and delete
 * statements, WHERE fragments for tile spans and bounding boxes, and IN and MATCH clauses.
 * Literals are either inlined through appendQuoted and escapeString or left as "?" placeholders,
 * which the caller binds in keySet order. The join helpers append each item followed by the
 * separator, then cut the final separator off the builder's end. The class also packs UUIDs to and
 * from blobs and maps a column name to a cursor index.
 */
package app.database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import app.geo.BoundingBox;
import app.geo.TileSpan;
import app.util.CollectionUtils;
import app.util.ObjectList;

public class SqlUtils {
	
	/**
	 * Replaces each "?" from left to right with the next arg, e.g. ("a=? AND b=?", {"1","2"})
	 * gives "a=1 AND b=2". The search resumes after the inserted text, so a "?" inside an arg
	 * stays. Surplus placeholders remain and surplus args are ignored; args are inserted without
	 * quoting.
	 */
	public static String fillPlaceholders(String sql, String[] args) {
		StringBuilder builder = new StringBuilder(sql);
		if (sql != null) {
			int pos = builder.indexOf("?", 0);
			for (int i = 0; pos >= 0 && i < args.length; i++) {
				builder.replace(pos, pos + 1, args[i]);
				pos = builder.indexOf("?", pos + args[i].length());
			}
		}
		return builder.toString();
	}
	
	/**
	 * Puts quoteStr as a single-quoted literal, with its quotes doubled, at the first "?" of sql.
	 * ("name=?", "O'Neil") gives "name='O''Neil'", and null becomes 'null'.
	 */
	public static String quoteString(String sql, String quoteStr) {
		return fillPlaceholders(sql, new String[] {"'" + String.valueOf(quoteStr).replace("'", "''") + "'"});
	}
	
	/**
	 * Appends item n times, joined by separator, e.g. ("?", 3, ",") adds "?,?,?".
	 */
	public static void appendRepeated(final StringBuilder sb, final String item, final int n, final String separator) {
		for (int i = 0; i < n; i++) {
			sb.append(item + separator);
		}
		if (sb.length() >= separator.length()) {
			sb.delete(sb.length() - separator.length(), sb.length());
		}
	}
	
	/**
	 * Appends the keys in the set's iteration order; startPos is not read.
	 */
	public static void appendJoinedKeys(final StringBuilder sb, final Set<String> values, final String separator, final int startPos) {
		Iterator<String> iter = values.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			sb.append(key + separator);
		}
		if (sb.length() >= separator.length()) {
			sb.delete(sb.length() - separator.length(), sb.length());
		}
	}
	
	public static void appendCommaList(final StringBuilder sb, final String[] values) {
		appendJoined(sb, values, ",", 0);
	}
	
	/**
	 * Joins values from startPos onward, e.g. ({"a","b"}, ", ", 0) adds "a, b".
	 */
	public static void appendJoined(final StringBuilder sb, final String[] values, final String separator, final int startPos) {
		for (int i = startPos; i < values.length; i++) {
			sb.append(values[i] + separator);
		}
		if (sb.length() >= separator.length()) {
			sb.delete(sb.length() - separator.length(), sb.length());
		}
	}
	
	/**
	 * Writes every increment-th value from startPos, quoted by appendQuoted, with the separator
	 * placed before each value except the first.
	 */
	private static void appendValues(final StringBuilder sb, final Object[] values, final int startPos, final int increment, String qc, String separator) {
		for (int i = startPos; i < values.length; i+=increment) {
			if (i > startPos) sb.append(separator);
			appendQuoted(sb, values[i], qc);
		}
	}
	
	/**
	 * Adds one OR term per tile index: colName=idx when count is 0, otherwise colName BETWEEN idx
	 * AND idx+count. Indices 5 and 9 with count 2 give "((c BETWEEN 5 AND 7) OR (c BETWEEN 9 AND
	 * 11) )".
	 */
	public static String longCondition(final String colName, final TileSpan span) {
		StringBuilder result = new StringBuilder();
		if (colName != null && span != null) {
			result.append("(");
			for (long tileIdx:span.tileIndices) {
				if (span.count == 0) {
					result.append(colName);
					result.append("=");
					result.append(tileIdx);
				} else {
					result.append("(");
					result.append(colName);
					result.append(" BETWEEN ");
					result.append(tileIdx);
					result.append(" AND ");
					result.append(tileIdx + span.count);
					result.append(")");
				}
				result.append(" OR ");
			}
			// Cuts " OR" from the last " OR ", which leaves a space before the closing bracket.
			result.delete(result.length() - 4, result.length() - 1);
			result.append(")");
		}
		return result.toString();
	}
	
	/**
	 * ORs the longCondition of every span, trimmed the same way, e.g. "((c=5 ) OR (c=9 ) )".
	 */
	public static String rangeConditions(final String colName, final ObjectList<TileSpan> spans) {
		StringBuilder result = new StringBuilder();
		if (colName != null && spans != null) {
			result.append("(");
			for (TileSpan span:spans) {
				result.append(SqlUtils.longCondition(colName, span));
				result.append(" OR ");
			}
			result.delete(result.length() - 4, result.length() - 1);
			result.append(")");
		}
		return result.toString();
	}
	
	/**
	 * Reads consecutive pairs of longs, most significant bits first, which is the layout
	 * uuidsToBytes writes. Duplicate ids collapse in the set, and null or empty data gives an
	 * empty set. A length that is not a multiple of 16 makes readLong throw EOFException.
	 */
	public static HashSet<UUID> uuidsFromBytes(final byte[] data) throws IOException {
		HashSet<UUID> result = new HashSet<UUID>();
		if (data != null && data.length > 0) {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			while (dis.available() > 0) {
				long msb = dis.readLong();
				long lsb = dis.readLong();
				UUID id = new UUID(msb, lsb);
				result.add(id);
			}
		}
		return result;
	}
	
	/**
	 * Null becomes two quote strings, i.e. an empty literal. Strings are escaped and quoted,
	 * Double, Integer, Long and Float are written bare, and any other object is quoted by its
	 * toString without escaping.
	 */
	private static void appendQuoted(final StringBuilder sb, final Object value, String quoteStr) {
		if (value == null) {
			sb.append(quoteStr);
			sb.append(quoteStr);
		} else if (value instanceof String) {
			sb.append(quoteStr);
			sb.append(SqlUtils.escapeString(((String) value), quoteStr));
			sb.append(quoteStr);
		} else if (value instanceof Double || value instanceof Integer || value instanceof Long || value instanceof Float) {
			sb.append(value.toString());
		} else {
			sb.append(quoteStr);
			sb.append(value.toString());
			sb.append(quoteStr);
		}
	}
	
	/**
	 * Derives a default index name, e.g. ("poi", {"lat","lon"}) gives "poi__lat_lon"; deleteCharAt
	 * drops the trailing underscore.
	 */
	private static String indexName(final String tableName, final String[] indexNames) {
		StringBuilder sb = new StringBuilder();
		sb.append(tableName);
		sb.append("__");
		for (String indexName:indexNames) {
			sb.append(indexName);
			sb.append("_");
		}
		sb.deleteCharAt(sb.length() -1);
		return sb.toString();
	}
	
	/**
	 * Falls back to the derived name when indexName is null, e.g. "CREATE INDEX poi__lat_lon ON
	 * poi (lat,  lon);".
	 */
	public static String createIndexSql(final String tableName, final String[] colNames, final String indexName, boolean ifNotExists) {
		StringBuilder sb = new StringBuilder();
		if (tableName != null && colNames != null) {
			String innerIndexName = indexName;
			if (innerIndexName == null) {
				innerIndexName = indexName(tableName, colNames);
			}
			sb.append("CREATE INDEX ");
			if (ifNotExists) sb.append("IF NOT EXISTS ");
			sb.append(innerIndexName);
			sb.append(" ON ");
			sb.append(tableName);
			sb.append(" (");
			appendJoined(sb, colNames, ",  ", 0);
			sb.append(");");
		}
		return sb.toString();
	}
	
	public static String createTableSql(final String tableName, final String[] colNames, final String[] colTypes, boolean ifNotExists) {
		return buildCreateTable(tableName, colNames, colTypes, ifNotExists, false);
	}
	
	/**
	 * Returns an empty string unless a table name is given, there is at least one column and each
	 * column has a type. With isFullText it builds an FTS3 virtual table, e.g. "CREATE VIRTUAL
	 * TABLE t USING FTS3 (body TEXT );", since the trim removes only the last comma.
	 */
	public static String buildCreateTable(final String tableName, final String[] colNames, final String[] colTypes, boolean ifNotExists, boolean isFullText)  {
		StringBuilder sb = new StringBuilder();
		if (tableName != null && colNames.length > 0 && colTypes.length == colNames.length) {
			sb.append(isFullText ? "CREATE VIRTUAL TABLE " : "CREATE TABLE ");
			if (ifNotExists) sb.append("IF NOT EXISTS ");
			sb.append(tableName);
			if (isFullText) sb.append(" USING FTS3");
			sb.append(" (");
			for (int i = 0; i < colNames.length; i++) {
				sb.append(colNames[i]);
				sb.append(" ");
				sb.append(colTypes[i]);
				sb.append(", ");
			}
			sb.delete(sb.length() - 2, sb.length() - 1);
			sb.append(");");
		}
		return sb.toString();
	}
	
	public static String deleteSql(final String tableName, final String whereCond) {
		StringBuilder sb = new StringBuilder();
		if (tableName != null && whereCond != null) {
			sb.append("DELETE FROM ");
			sb.append(tableName);
			sb.append(" WHERE ");
			sb.append(whereCond);
			sb.append(";");
		}
		return sb.toString();
	}
	
	/**
	 * These two return null rather than an empty string for a null name.
	 */
	public static String dropIndexSql(String indexName, boolean ifExists) {
		return indexName != null ? "DROP INDEX " + (ifExists ? "IF EXISTS " : "") + indexName + ";" : null;
	}
	
	public static String dropTableSql(String tableName, boolean ifExists) {
		return tableName != null ? "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + tableName + ";" : null;
	}
	
	/**
	 * Keeps only listed characters: ASCII letters and digits, the listed umlauts and ß, some
	 * punctuation, space, CR, LF and quote marks. Anything else, such as tab, '#', '/', '%' or
	 * '&', is dropped. The check for quoteStr's first character comes before the plain quote
	 * branches, so that quote is always escaped: a single quote is doubled, and any other is given
	 * a backslash. For example ("it's #1", "'") gives "it''s 1".
	 */
	public static String escapeString(String input, String quoteStr) {
		StringBuilder result = new StringBuilder();
		int length = input.length();
		for (int i = 0; i < length; i++) {
			char c = input.charAt(i);
			if ('a' <= c && c <= 'z') {
				result.append(c);
			} else if ('A' <= c && c <= 'Z') {
				result.append(c);
			} else if ('0' <= c && c <= '9') {
				result.append(c);
			} else if (c == 'Ä' || c == 'ä' || c == 'Ü' || c == 'ü' || c == 'Ö' || c == 'ö') {
				result.append(c);
			} else if (c == '@') {
				result.append(c);
			} else if (c == ' ') {
				result.append(c);
			} else if (c == '(') {
				result.append(c);
			} else if (c == ')') {
				result.append(c);
			} else if (c == '[') {
				result.append(c);
			} else if (c == ']') {
				result.append(c);
			} else if (c == '{') {
				result.append(c);
			} else if (c == '}') {
				result.append(c);
			} else if (c == '=') {
				result.append(c);
			} else if (c == 'ß') {
				result.append(c);
			} else if (c == '.') {
				result.append(c);
			} else if (c == '?') {
				result.append(c);
			} else if (c == '!') {
				result.append(c);
			} else if (c == '-') {
				result.append(c);
			} else if (c == '_') {
				result.append(c);
			} else if (c == ',') {
				result.append(c);
			} else if (c == '<') {
				result.append(c);
			} else if (c == '>') {
				result.append(c);
			} else if (c == ':') {
				result.append(c);
			} else if (c == ';') {
				result.append(c);
			} else if (c == ',') {
				result.append(c);
			} else if (c == '\r') {
				result.append(c);
			} else if (c == '\n') {
				result.append(c);
			} else if (quoteStr.charAt(0) == c) {
				if (c == '\'') {
					result.append(c);
					result.append(c);
				} else {
					result.append('\\');
					result.append(c);
				}
			} else if (c == '\'') {
				result.append(c);
			} else if (c == '´') {
				result.append(c);
			} else if (c == '`') {
				result.append(c);
			} else if (c == '"') {
				result.append(c);
			}
		}
		return result.toString();
	}
	
	/**
	 * Adds 1 and the database offset to the name's position in the cursor's column list. For
	 * columns {"id","name"}, "name" sits at 1, which gives 2 with offset 0 or 1 with offset -1.
	 */
	public static int columnIndex(final Database db, final Cursor2 cursor, String colName) {
		int result = CollectionUtils.indexOfString(cursor.getColumnNames(), colName);
		result = result + 1;
		result = result + db.getColumnOffset();
		return result;
	}
	
	/**
	 * When south exceeds north, or west exceeds east, the two bounds are joined with OR so the
	 * range wraps around. West 170 and east -170 test x >= 170 OR x <= -170.
	 */
	public static String rangeWhere(final String yColName, final String xColName, final BoundingBox bbox) {
		StringBuilder conditions = new StringBuilder();
		if (yColName != null && xColName != null && bbox != null) {
			conditions.append("( (");
			conditions.append(yColName);
			conditions.append(" >= ");
			conditions.append(bbox.getSouth());
			conditions.append(bbox.getSouth() <= bbox.getNorth() ? " AND " : " OR ");
			conditions.append(yColName);
			conditions.append(" <= ");
			conditions.append(bbox.getNorth());
			conditions.append(") AND (");
			conditions.append(xColName);
			conditions.append(" >= ");
			conditions.append(bbox.getWest());
			conditions.append(bbox.getWest() <= bbox.getEast() ? " AND " : " OR ");
			conditions.append(xColName);
			conditions.append(" <= ");
			conditions.append(bbox.getEast());
			conditions.append(") )");
		}
		return conditions.toString();
	}
	
	/**
	 * Gives e.g. "id IN (3,7)"; a null column, a null list or an empty list gives an empty string.
	 */
	public static String inClause(final String colName, final ObjectList<Integer> values) {
		StringBuilder sb = new StringBuilder();
		if (colName != null && values != null && values.size() > 0) {
			sb.append(colName);
			sb.append(" IN (");
			for (Integer value:values) {
				sb.append(value.intValue());
				sb.append(",");
			}
			sb.delete(sb.length() - 1, sb.length());
			sb.append(")");
		}
		return sb.toString();
	}
	
	/**
	 * Inlines the values as single-quoted literals; the result is empty unless the two arrays have
	 * equal, non-zero length.
	 */
	public static String insertSql(final String tableName, final String[] colNames, final Object[] colValues) {
		StringBuilder sb = new StringBuilder();
		if (tableName != null && colNames.length > 0 && colValues.length == colNames.length) {
			sb.append("INSERT INTO ");
			sb.append(tableName);
			sb.append(" (");
			appendJoined(sb, colNames, ", ", 0);
			sb.append(") VALUES (");
			appendValues(sb, colValues, 0, 1, "'", ", ");
			sb.append(");");
		}
		return sb.toString();
	}
	
	/**
	 * Doubles single quotes, e.g. ("t", "rock'n") gives "t MATCH 'rock''n'".
	 */
	public static Object matchClause(final String tableName, final String expression) {
		StringBuilder sb = new StringBuilder();
		if (tableName != null && expression != null) {
			sb.append(tableName);
			sb.append(" MATCH '");
			sb.append(expression.replace("'", "''"));
			sb.append("'");
		}
		return sb.toString();
	}
	
	/**
	 * Gives e.g. "INSERT INTO t (a, b) VALUES (?,  ?);". The placeholders are positional, so
	 * values must be bound in keySet iteration order.
	 */
	public static String insertMapSql(final String tableName, final ValueMap values) {
		StringBuilder sb = new StringBuilder();
		if (tableName != null) {
			sb.append("INSERT INTO ");
			sb.append(tableName);
			sb.append(" (");
			appendJoinedKeys(sb, values.keySet(), ", ", 0);
			sb.append(") VALUES (");
			appendRepeated(sb, "?", values.size(), ",  ");
			sb.append(");");
		}
		return sb.toString();
	}
	
	/**
	 * Gives e.g. "UPDATE t SET a=?, b=?  WHERE id=5;". An empty whereCond leaves out the WHERE
	 * clause, so the statement updates every row. A null whereCond or an empty map gives an empty
	 * string.
	 */
	public static String updateSql(final String tableName, final ValueMap values,  final String whereCond) {
		StringBuilder sb = new StringBuilder();
		if (tableName != null && values.size() > 0 && whereCond != null) {
			sb.append("UPDATE ");
			sb.append(tableName);
			sb.append(" SET ");
			Iterator<String> iter = values.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				sb.append(key + "=?, ");
			}
			sb.delete(sb.length() - 2, sb.length() - 1);
			if (whereCond != null && whereCond.length() > 0) {
				sb.append(" WHERE ");
				sb.append(whereCond);
			}
			sb.append(";");
		}
		return sb.toString();
	}
	
	/**
	 * Writes 16 bytes per UUID in the collection's iteration order; null or empty input gives
	 * null, not an empty array.
	 */
	public static byte[] uuidsToBytes(Collection<UUID> ids) throws IOException {
		byte[] result = null;
		if (ids != null && ids.size() > 0) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(ids.size() * 16);
			DataOutputStream dos = new DataOutputStream(baos);
			for (UUID uid:ids) {
				dos.writeLong(uid.getMostSignificantBits());
				dos.writeLong(uid.getLeastSignificantBits());
			}
			dos.flush();
			result = baos.toByteArray();
		}
		return result;
	}

}
