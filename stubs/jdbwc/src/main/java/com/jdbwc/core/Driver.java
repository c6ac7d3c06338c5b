package com.jdbwc.core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the JDBC driver that reached a remote MySQL database through a web interface. That
 * server can't be had here: this driver takes URLs starting with "jdbc:jdbwc:" and hands the
 * connection on to a real JDBC database on this machine, given as a JDBC URL in the property
 * "url" (the interface URL), with the properties "databaseUser" and "databasePassword" as login.
 * "databaseName", if set, is passed on as catalog. Prepared statements of the connection are
 * WCPreparedStatements.
 */
public class Driver implements java.sql.Driver {

	public static final String URL_PREFIX = "jdbc:jdbwc:";

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(URL_PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String target = info == null ? null : info.getProperty("url");
		if (target == null || !target.startsWith("jdbc:")) {
			throw new SQLException("Keine JDBC-URL als Schnittstelle angegeben: " + target);
		}
		final Connection conn = DriverManager.getConnection(target,
				info.getProperty("databaseUser"), info.getProperty("databasePassword"));
		String databaseName = info.getProperty("databaseName");
		if (databaseName != null && databaseName.length() > 0) {
			conn.setCatalog(databaseName);
		}
		return (Connection) Proxy.newProxyInstance(Driver.class.getClassLoader(),
				new Class<?>[] { Connection.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						Object result;
						try {
							result = method.invoke(conn, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
						if (method.getName().equals("prepareStatement") && args != null
								&& args.length > 0 && args[0] instanceof String) {
							return WCPreparedStatementHandler.wrap((PreparedStatement) result,
									(String) args[0]);
						}
						return result;
					}
				});
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
