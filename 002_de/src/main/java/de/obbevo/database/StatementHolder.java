package de.obbevo.database;

import java.sql.SQLException;

/**
 * Diese allgemeine Schnittstelle definiert einen Halter fuer alle Statements.
 * 
 * Ueber die Methode <code>prepareStatements()</code> werden alle Statements 
 * aufgebaut.
 */
public interface StatementHolder
{
  /**
   * Bereitet die Statements vor.
   * 
   * @throws SQLException
   */
  public void prepareStatements() throws SQLException;
}
