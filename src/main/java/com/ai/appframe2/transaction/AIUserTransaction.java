/*
 * Extends the standard UserTransaction with a binding to a TransactionStatus, per-source
 * connection lookup, and the suspend and resume hooks that AITransactionManager calls.
 */
package com.ai.appframe2.transaction;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.UserTransaction;

public interface AIUserTransaction extends UserTransaction {
    void setTransactionStatus(TransactionStatus tranStatus);

    Connection getConnection(String sourceName) throws SQLException;

    void suspend()throws Exception;

    void resume()throws Exception;
}
