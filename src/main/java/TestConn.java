/*
 * Opens one MySQL connection through JDBC, calls a stored procedure and prints the first column of
 * its first row as a long. It then rolls back and closes the connection.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class TestConn {
  
    public static void main(String[] args) throws Exception {
	    try {
		Class.forName("com.mysql.jdbc.Driver");
		String url = "jdbc:mysql://db.example:17002/testdb?useUnicode=true&characterEncoding=utf-8";
		String user = "dbuser";
		String password = "<password>";

		Connection con = DriverManager.getConnection(url, user, password);
		// Auto-commit is off so that the rollback below discards any change the procedure made.
		con.setAutoCommit(false);
		Statement stat = con.createStatement();
		String sql = "call nextval('mysequence') ";
		ResultSet rs = stat.executeQuery(sql);
		if (rs.next()) {
		    System.out.println(rs.getLong(1));
		}

		con.rollback();
		con.close();
	    } catch (Throwable e) {
		e.printStackTrace();

	    }
	}
   
}
