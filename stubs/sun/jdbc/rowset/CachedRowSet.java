// Stands in for the old JDK's sun.jdbc.rowset.CachedRowSet (gone from the JDK): the cached,
// disconnected row set, here the JDK's own javax.sql.rowset.CachedRowSet under the old name.
package sun.jdbc.rowset;

public interface CachedRowSet extends javax.sql.rowset.CachedRowSet {
}
