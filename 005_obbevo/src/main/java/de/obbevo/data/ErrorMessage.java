/*
 * Turns an exception into its message, plus its SQL state when it is an SQLException; otherwise
 * the code stays empty.
 */
package de.obbevo.data;

import java.sql.SQLException;

public class ErrorMessage {

    private String code = "";
    private String message = "";

    public ErrorMessage(final Exception e) {
        this.message = e.getMessage();
        if (e instanceof SQLException) this.code = ((SQLException) e).getSQLState();
    }
}
