// Stands in for the old JDK's sun.jdbc.rowset.CachedRowSet (gone from the JDK): the cached,
// disconnected row set a caller creates (new CachedRowSet(), then populate(ResultSet)), handing on
// to the JDK's own javax.sql.rowset cached row set. Only the members the project and that use call.
package sun.jdbc.rowset;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.rowset.RowSetProvider;

public class CachedRowSet {
	private final javax.sql.rowset.CachedRowSet rows;

	public CachedRowSet() throws SQLException {
		rows = RowSetProvider.newFactory().createCachedRowSet();
	}

	public void populate(ResultSet data) throws SQLException {
		rows.populate(data);
	}

	public boolean next() throws SQLException {
		return rows.next();
	}

	public Object getObject(String columnName) throws SQLException {
		return rows.getObject(columnName);
	}

	public int size() {
		return rows.size();
	}

	public void close() throws SQLException {
		rows.close();
	}
}
