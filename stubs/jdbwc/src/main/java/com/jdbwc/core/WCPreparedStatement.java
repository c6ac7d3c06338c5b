package com.jdbwc.core;

import java.sql.PreparedStatement;

/**
 * Stand-in for the web-interface driver's prepared statement: besides the normal calls it renders
 * its SQL with the bound parameters filled in as literals.
 */
public interface WCPreparedStatement extends PreparedStatement {

	/** the statement's SQL with every parameter marker replaced by its bound value */
	public String getBindedQuery();
}
