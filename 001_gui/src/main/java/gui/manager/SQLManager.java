/*
 * Gives a window for running typed SQL on the application's database connection and committing or
 * rolling back on it. handleRun executes the trimmed text. A query that yields a result set is
 * handed to the result list as query text, which is then queried again; otherwise the update count
 * is written to the status area. Commit and rollback act on the same connection as the runs.
 * Errors from all three actions are appended to the status area rather than thrown.
 */
package gui.manager;

import gui.element.JxTitledBorder;
import gui.element.SQLStatusArea;
import gui.element.button.JxButton;
import gui.element.list.SQLResultList;
import gui.manager.common.Manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.Statement;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

public class SQLManager extends Manager {
	public static final String ACTION = "SQLManager";

	private JTextArea sqlArea;
	private SQLStatusArea statusArea;
	private SQLResultList resultList;
	private JxButton runButton;
	private JxButton commitButton;
	private JxButton rollbackButton;
	/**
	 * Taken once in the constructor from the connection held in globals; run, commit and rollback
	 * all use it.
	 */
	private Connection conn;

	public SQLManager() {
		super("Datenbankwerkzeug");

		conn = globals.getDBConn().getConn();

		setMinimumSize(new Dimension(595, 200));

		defaultPosX = 30;
		defaultPosY = 60;
		defaultWidth = 595;
		defaultHeight = 530;
	}

	public void createForm() {
		setPosition();
		
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		mainPanel.setLayout(new BorderLayout(0, 0));

		// Two nested vertical split panes place the query panel on top, then status above result.
		JSplitPane splitPaneA = new JSplitPane();
		splitPaneA.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPaneA.setBorder(null);

		JSplitPane splitPaneB = new JSplitPane();
		splitPaneB.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPaneB.setBorder(null);

		splitPaneB.setLeftComponent(createStatusPanel());
		splitPaneB.setRightComponent(createResultPanel());
		
		splitPaneA.setLeftComponent(createQueryPanel());
		splitPaneA.setRightComponent(splitPaneB);

		mainPanel.add(splitPaneA, BorderLayout.CENTER);
		
		add(mainPanel);

		setVisible(true);
	}

	/**
	 * Anfrage-Panel
	 * 
	 * @return SQL-Panel
	 */
	private JPanel createQueryPanel() {
		JPanel queryPanel = new JPanel();
		queryPanel.setLayout(new BorderLayout(0, 0));
		queryPanel.setBorder(BorderFactory.createCompoundBorder(new JxTitledBorder("SQL"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		runButton = new JxButton("Ausf\u00fchren");
		runButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleRun();
			}
		});
		buttonPanel.add(runButton);
		
		commitButton = new JxButton("COMMIT");
		commitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleCommit();
			}
		});
		buttonPanel.add(commitButton);
		
		rollbackButton = new JxButton("ROLLBACK");
		rollbackButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleRollback();
			}
		});
		buttonPanel.add(rollbackButton);
		
		queryPanel.add(buttonPanel, BorderLayout.NORTH);

		// The SQL text area uses a bold monospaced font; handleRun reads and trims its whole
		// content.
		sqlArea = new JTextArea(5, 15);
		sqlArea.setMargin(new Insets(5, 5, 5, 5));
		sqlArea.setFont(new Font("Monospaced", Font.BOLD, 11));
		queryPanel.add(sqlArea, BorderLayout.CENTER);

		queryPanel.add(new JScrollPane(sqlArea));

		return queryPanel;
	}

	/**
	 * Status-Panel
	 * 
	 * @return Status-Panel
	 */
	private JPanel createStatusPanel() {
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new GridLayout(1, 1));
		statusPanel.setBorder(BorderFactory.createCompoundBorder(new JxTitledBorder(
		        "Status"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		statusArea = new SQLStatusArea();
		statusPanel.add(statusArea);

		statusPanel.add(new JScrollPane(statusArea));

		return statusPanel;
	}

	/**
	 * Ergebnis-Panel
	 * 
	 * @return Ergebnis-Panel
	 */
	private JPanel createResultPanel() {
		JPanel resultPanel = new JPanel();
		resultPanel.setLayout(new GridLayout(1, 1));
		resultPanel.setBorder(BorderFactory.createCompoundBorder(new JxTitledBorder(
		        "Ergebnis"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		resultList = new SQLResultList();
		resultPanel.add(resultList);

		resultPanel.add(new JScrollPane(resultList));

		return resultPanel;
	}

	/**
	 * Ausführung einer SQL-Query
	 */
	private void handleRun() {
		// execute returns either a result set or an update count; getUpdateCount gives -1 for a
		// result set, so that case goes to the result list, while e.g. an update of 3 rows writes
		// "3 Zeile(n) aktualisiert".
		Statement stmt = null;
		try {
			String query = sqlArea.getText().trim();

			stmt = conn.createStatement();
			// Any SQL or connection error from here on is written to the status area as its
			// message.
			stmt.execute(query);

			if (stmt.getUpdateCount() == -1) {
				resultList.setQuery(query);
				resultList.requery();
			}
			else
				statusArea.appendLine(stmt.getUpdateCount() + " Zeile(n) aktualisiert");
		}
		catch (Exception e) {
			statusArea.appendLine(e.getMessage());
		}
		finally {
			// The statement is closed whether or not execution failed; an error on close is
			// ignored.
			if (stmt != null) {
				try {
					stmt.close();
				}
				catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Festschreiben - Commit
	 */
	private void handleCommit() {
		try {
			// Commits everything pending on the shared connection, including updates from earlier
			// runs in this window, then reports it in the status area.
			conn.commit();

			statusArea.appendLine("Alle Transaktionen wurden festgeschrieben.");
		}
		catch (Exception e) {
			statusArea.appendLine(e.getMessage());
		}
	}

	/**
	 * Zurückrollen - Rollback
	 */
	private void handleRollback() {
		try {
			// Rolls back everything pending on the shared connection and reports it in the status
			// area; failures are reported there as well.
			conn.rollback();
			statusArea.appendLine("Alle Transaktionen wurden zur\u00fcckgerollt.");
		}
		catch (Exception e) {
			statusArea.appendLine(e.getMessage());
		}
	}
}
