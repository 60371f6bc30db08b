// Stands in for the old JDK's sun.jdbc.rowset.CachedRowSet (gone from the JDK): the cached,
// disconnected row set a caller creates (new CachedRowSet(), then populate(ResultSet)) and that is
// itself a java.sql.ResultSet, as the old class was. It hands on to ojdbc8's public, driver-independent
// oracle.jdbc.rowset.OracleCachedRowSet, which needs no JVM flag.
package sun.jdbc.rowset;

import java.sql.SQLException;

import oracle.jdbc.rowset.OracleCachedRowSet;

public class CachedRowSet extends OracleCachedRowSet {
	public CachedRowSet() throws SQLException {
		super();
	}

	// A copy is again this class, so the callers' instanceof CachedRowSet still holds for it.
	public javax.sql.rowset.CachedRowSet createCopy() throws SQLException {
		CachedRowSet copy = new CachedRowSet();
		copy.populate(super.createCopy());
		return copy;
	}
}
