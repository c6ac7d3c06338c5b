package gui.element.list.common;

import data.model.list.common.JxTableModel;

import global.Globals;
import global.Parameter;

import gui.Layout;
import gui.common.Closeable;
import gui.common.Requeryable;
import gui.common.Selectable;
import gui.dialog.common.Editor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.ListNavigator;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.StringValues;

import de.obbevo.util.Format;
import util.JxMath;
import de.obbevo.util.Nvl;
import de.obbevo.util.StringUtils;

import version.Version;

/**
 * Base for list tables driven by a JxTableModel. The selected row's primary-column values are
 * passed as a parameter to dependent components, and subclasses supply the header, the initial
 * sort and closing.
 */
public abstract class JxTable extends JXTable implements Selectable, Closeable {

	/**********************************
     * Members
     **********************************
     */
    protected transient ListNavigator navigator;
    protected Parameter parameter;
    protected transient ArrayList<Requeryable> dependencies = new ArrayList<Requeryable>();
    protected transient JxTableModel jxModel; // we don' want to queston getModel() all the time!
    protected transient DefaultPopupMenu menu;
    protected transient Logger log = Logger.getLogger(getClass());
    protected transient TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>();
    /**
     * Holds column codes, each used both to look up its column and as the parameter name.
     */
    protected transient HashSet<String> primaryColumns = new HashSet<String>(); 

    
    
    /**********************************
     * Constructors
     **********************************
     */
    public JxTable() {
        super();
        // Every constructor processes the event-bus annotations and applies the same options,
        // whichever constructor a subclass uses.
        AnnotationProcessor.process(this);
        initOptions();
    }
    
    
    public JxTable(int numRows, int numColumns) {
        super(numRows, numColumns);
        AnnotationProcessor.process(this);
        initOptions();
    }
    
    public JxTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
        AnnotationProcessor.process(this);
        initOptions();
    }
    
    public JxTable(TableModel dm) {
        super(dm);
        AnnotationProcessor.process(this);
        initOptions();
    }
    
    public JxTable(TableModel dm, TableColumnModel cm) {
        super(dm, cm);
        AnnotationProcessor.process(this);
        initOptions();
    }
    
    public JxTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
        AnnotationProcessor.process(this);
        initOptions();
    }
    
    public JxTable(Vector<Object> rowData, Vector<String> columnNames) {
        super(rowData, columnNames);
        AnnotationProcessor.process(this);
        initOptions();
    }

    
    
    /**********************************
     * Methods & Functions
     **********************************
     */
    /**
     * Sets the model.
     * @param model Model with data to display
     */
    public void setJxModel(JxTableModel model) {
        jxModel = model;
        super.setModel(jxModel);
        // still inside the superclass constructor; initOptions applies the model again
        if (sorter == null) return;
        // we have to update JxTableHeaderValues
        int colCount = jxModel.getColumnCount();
        for (int c = 0; c < colCount; c++) {
            getTableHeader().getColumnModel().getColumn(c).setHeaderValue(
                new JxTableHeaderValue(jxModel.getColumnCode(c), jxModel.getColumnLabel(c))
            );
        }
        
        // we have to care, that our Rows won't be rearranged
        int sortedColumnIndex = -1;
        SortOrder sortOrder = SortOrder.UNSORTED; 
        if (isSortable()) {
            try {
                // getSortedColumn is null when nothing is sorted; the NullPointerException is
                // caught and treated as "unsorted".
                sortedColumnIndex = getSortedColumn().getModelIndex();
                sortOrder = getSortOrder(sortedColumnIndex);
            } catch (NullPointerException npe) {
                sortedColumnIndex = -1;
                sortOrder = SortOrder.UNSORTED; 
            }
        }
        // The sorter is installed on the table before it receives the model, and the sort is
        // restored only after that.
        setRowSorter(sorter);
        sorter.setModel(jxModel);
        if (isSortable() && sortedColumnIndex != -1) setSortOrder(sortedColumnIndex, sortOrder);
    }
    
    @Override
    public void setModel(TableModel tableModel) {
        if (tableModel != null) {
            if (tableModel instanceof JxTableModel) {
                setJxModel((JxTableModel) tableModel);
            } else {
                // This override already runs inside the superclass constructor, before the field
                // initializers, so log can still be null at that point.
                if (log != null) log.warn("Use setJxModel() instead of setModel()!");
                super.setModel(tableModel);
            }
        }
    }
    
    public JxTableModel getJxModel() {
        return jxModel;
    }
    
    protected abstract void initSortOrder();
    
    /**
     * Pushes the stored parameter into the model and runs its query. Any failure is logged and
     * shown to the user in a dialog instead of being thrown.
     */
    protected void applyModel() {
        if (jxModel != null) {
            try {
                // just to get sure
                setModel(jxModel);
                // do the query!
                jxModel.setParameter(parameter);
                jxModel.requery();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Reloads the data while keeping the selected view row and the sort column. The selection and
     * the sort are read before applyModel, because the reload replaces both.
     */
    public void requery() {
        
        initSortOrder();
        int selrow = this.getSelectedRow();
        int sortedCol = -1;
        SortOrder sortOrder = SortOrder.UNSORTED;
        if (this.getSortedColumn() != null) {
            sortedCol = this.getSortedColumn().getModelIndex();
            sortOrder = getSortOrder(sortedCol);
        }
                
        applyModel();
        
        initSortOrder();
        initHeader();
        if (jxModel != null) {
            // go back to the previous selected row
            if (selrow < this.getRowCount()) {
                // previous selected row index still exists (rowcount check)
                setSelectedRow(selrow);
            } else {
                // select the last row!
                setSelectedRow(this.getRowCount()-1);
            }
        }
        if (sortedCol != -1) {
            // also keep sorting
            setSortOrder(sortedCol, sortOrder);
            // Forces the restored sort order to be applied to the reloaded rows.
            sorter.allRowsChanged();
        }
    }
    
    @Override
    public boolean isEditable() {
        return false;
    }
    
    protected abstract void initHeader();
    
    
    private void initOptions() {
        setShowVerticalLines(true);
        setShowHorizontalLines(false);
        setCellSelectionEnabled(false);
        setColumnSelectionAllowed(false);
        setRowSelectionAllowed(true);
        setSortable(false);
        sorter = new TableRowSorter<TableModel>();
        // install the internal sorter
        setRowSorter(sorter);   
        if (jxModel != null) setJxModel(jxModel);
        // alternate row striping
        setHighlighters(HighlighterFactory.createAlternateStriping(new Color(235, 235, 235), new Color(255, 255, 255)));
        setRolloverEnabled(true);
        
        this.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                // The navigator's search field is tinted while the table has focus and restored
                // when focus leaves.
                if (navigator != null) navigator.getSearchInput().setBackground(new Color(250, 240, 210));
            }

            public void focusLost(FocusEvent e) {
                if (navigator != null) navigator.getSearchInput().setBackground(new Color(238, 238, 238));
            }
        });
        
        this.addKeyListener(new KeyListener() {
            
            public void keyTyped(KeyEvent event) {
            }
            
            public void keyReleased(KeyEvent event) {
            }
            
            public void keyPressed(KeyEvent event) {
                // Ctrl+R reloads the table
                if (event.getKeyCode() == KeyEvent.VK_R && event.isControlDown()) {
                    requery();
                }
            }
        });

    }
    
    
    /**
     * Gets a reference to the internal sorter. 
     * <b>The sorter should always be the instance of TableRowSorter!</b>
     * @return internal sorter for easy access
     */
    public TableRowSorter<TableModel> getRowSorter() {
        return sorter;
    }
   
    /**
     * Set the row indicated with selectedRow as selected row.
     * If a negative row is given, the first line of the table is selected.
     * If there are no lines in the table nothing happens.
     * @param selectedRow <b>row</b> of the table, not of the <b>model</b>!
     */
    public void setSelectedRow(int selectedRow) {
        // Failures are only logged at debug level. Dependencies are requeried on every call, even
        // when nothing was selected.
        try {
            // only if a model is present this method can work properly!
            if (jxModel != null && selectedRow < jxModel.getRowCount()) { // last test - after a delete we may reference a record that is NOT there anymore    
                log.debug("Selected row set to" + selectedRow);
                if (selectedRow < 0 && getRowCount() == 0) {
                    // nothing to do here
                } else if (selectedRow < 0 && getRowCount() > 0 ) {
                    // choose the first row as selection
                    removeRowSelectionInterval(0, getRowCount() - 1);    
                    addRowSelectionInterval(0, 0);
                } else if (selectedRow >= getRowCount()) {
                    // choose the last row of table as selection
                    removeRowSelectionInterval(0, getRowCount() - 1);    
                    addRowSelectionInterval(getRowCount() - 1, getRowCount() - 1);
                } else  {
                    // select one row or the values we need
                    removeRowSelectionInterval(0, getRowCount() - 1);    
                    addRowSelectionInterval(selectedRow, selectedRow);
                }
            }
            requeryDependencies();
        } catch (Exception e) {
            log.debug(e.getMessage(), e); 
        }
    }


	/**
	 * Hides the column by pinning its width to 0 and blocking resizing. setDefaultSortedColumn
	 * recognizes a hidden column by exactly these three settings.
	 */
	public void hideColumn(String columnCode) {
		TableColumn col = getColumn(columnCode);
		col.setMinWidth(0);
        col.setMaxWidth(0);
        col.setResizable(false);    
	}
	
    public TableColumn getColumn(String columnCode) {
        int colCount = getTableHeader().getColumnModel().getColumnCount();
        for (int c = 0; c < colCount; c++) {
            if (getTableHeader().getColumnModel().getColumn(c).getHeaderValue().equals(columnCode)) {
                return getTableHeader().getColumnModel().getColumn(c);
            }
        }
        // Unknown codes throw rather than return null. The String-based accessors below pass this
        // exception on, because they catch only index errors.
        throw new RuntimeException("Identifier not found: " + columnCode);
    }
    
    public int getColumnIndex(String columnCode) {
        int colCount = getTableHeader().getColumnModel().getColumnCount();
        for (int c = 0; c < colCount; c++) {
            if (getTableHeader().getColumnModel().getColumn(c).getHeaderValue().equals(columnCode)) {
                return c;
            }
        }
        throw new RuntimeException("Identifier not found: " + columnCode);
    }
    
    /**
     * Links the navigator with this table.
     * @param navigator
     */
    public void setNavigator(ListNavigator navigator) {
        this.navigator = navigator;
        // The link is made in both directions, so the navigator must not be null.
        navigator.setTable(this);
    }
    
    public ListNavigator getNavigator() {
        return navigator;
    }

    public SortOrder getSortOrder(int columnIndex) {
        // Returns UNSORTED when the sorter holds no sort keys.
        List<? extends RowSorter.SortKey> sortKeys = sorter.getSortKeys();
        SortOrder so = null;
        for (int k = 0; k < sortKeys.size(); k++) {
            if (sortKeys.get(k).getColumn() == columnIndex) so = sortKeys.get(k).getSortOrder();
        }
        if (so == null) {
            // no sortorder at all!
            return SortOrder.UNSORTED;
        } else {
            return so;
        }
    }
    
    
    public void setSortOrder(int columnIndex, SortOrder sortOrder) {
        // sortOrder starts with Unsorted - set it to a sort order we need
        for (int i = 0; i < 3 && !getSortOrder(columnIndex).equals(sortOrder); i++) {
            sorter.toggleSortOrder(columnIndex);
        } 
    }
    
    
    public SortOrder getSortOrder(String columnCode) {
        return getSortOrder(getColumn(columnCode).getModelIndex());
    }
    
    
    public void setSortOrder(String columnCode, SortOrder sortOrder) {
        setSortOrder(getColumn(columnCode).getModelIndex(), sortOrder);
    }
    
    
    public void setDefaultSortedColumn(String columnCode, SortOrder sortOrder) {
        setDefaultSortedColumn(getColumn(columnCode).getModelIndex(), sortOrder);
    }
    
    /**
     * Applies the default sort only when no column is sorted yet, which shows up as the caught
     * NullPointerException, or when the sorted column has been hidden with hideColumn. A visible
     * user-chosen sort is kept.
     */
    public void setDefaultSortedColumn(int columnIndex, SortOrder sortOrder) {
        log.debug("setDefaultSortedColumn called");
    	try {
    		TableColumn col = getSortedColumn();
    		if (col.getMinWidth() == 0 && col.getMaxWidth() == 0 && col.getResizable() == false) {
    			// the currently sorted col is hidden, so the default sort may replace it
		        log.debug("Setting Sort to colIndex:" + columnIndex);
		        this.setSortOrder(columnIndex, sortOrder);
    		}
    	} catch (NullPointerException npe) {
    		// maybe no sorting is set by now
    		 log.debug("Setting Sort to colIndex:" + columnIndex);
		     this.setSortOrder(columnIndex, sortOrder);
    	} 
    }
    
    /**
     * The last component whose name matches case-insensitively wins, and null names count as
     * empty.
     */
    public static void removeMenuItem(JPopupMenu menu, String itemName, boolean removeNextItemToo) {
        int found = -1;
        for (int i = 0; i < menu.getComponentCount(); i++) {
            if (Nvl.nvl(menu.getComponent(i).getName(), "").equalsIgnoreCase(itemName)) found = i;
        }
        if (found >= 0) {
            // Remove the item and also the separator
            menu.remove(found);
            // After the first removal the following component shifts into the same index, so
            // removing that index again takes out the next item, such as a separator.
            if (removeNextItemToo) menu.remove(found);
        }
    }
    
    
    /**
     * Adds Components here which should be requeried when SelectedParameter changes.
     * @param dependency Component which should be informed.
     */
    public void addDependency(Requeryable dependency) {
        dependencies.add(dependency);
    }


    /**
     * Tells Components whose parameter differs from the selected one that they should requery().
     */
    protected void requeryDependencies() {
        log.debug("requeryDependencies() called");
        log.debug("primaryColumns: " + primaryColumns);
        // Each dependency receives the selected primary-key values merged into its own parameter,
        // then requeries. Errors in one dependency are printed and do not stop the others.
        Parameter selectedParameter = getSelectedParameter();
        if (dependencies != null) {
            log.debug("dependencies.size:" + dependencies.size());
            for (int t = 0; t < dependencies.size(); t++) {
                try {
                    Requeryable dependency = dependencies.get(t);
                    Parameter dependencyParameter = dependency.getParameter();
                    if ((dependencyParameter == null && selectedParameter != null) || (dependencyParameter != null && selectedParameter == null) || !dependencyParameter.equals(selectedParameter)) {
                        if (dependencyParameter == null) dependencyParameter = new Parameter();
                        if (selectedParameter != null) {
	                        for (Map.Entry<String, Object> entry: selectedParameter.entrySet()) {
	                            dependencyParameter.put(entry.getKey(), entry.getValue());
	                        }
                        }
                        dependency.setParameter(dependencyParameter);
                        dependency.requery();
                    }
                    // else do nothing
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    /**
     * Determines the primary key IDs from the currently selected row. 
     * 
     * @return
     * <i>key field name</i>:<b>key field value </b>
     */
    public Parameter getSelectedParameter() {
        // When a row is selected, only its non-null key values are put in. With no row selected,
        // every key is still present so dependents see an explicit "nothing selected".
        Parameter parameter = new Parameter();
        if (primaryColumns != null && jxModel != null 
    		&& jxModel.getColumnCount() >= 1 && getSelectedRow() != -1) {
            log.debug("Have primaryColumns");

            // primaryColumns holds the info of the NAME of the parameter 
            // and also the information about the column the value is in
            
            // so simply iterate over those names
            for (String columnName: primaryColumns) {
                // Both row and column are view indices here; JTable.getValueAt converts them to
                // model indices.
                Object value = getValueAt(getSelectedRow(), columnName);
                if (value != null) {
                    parameter.setValue(columnName, value);
                    log.debug("adding Parameter: " + parameter.get(parameter.size()-1));
                }
            }
        } else if (primaryColumns != null) {
            // no row selected: ID columns get -1, the others null
            for (String columnName: primaryColumns) {
                // Keys ending in "_ID", in any case, get -1 and all others get null.
                if (columnName.toUpperCase().endsWith("_ID")) {
                    parameter.setValue(columnName, -1);
                } else {
                    parameter.setValue(columnName, null);
                }
            }
        }
        log.debug("parameter size: " + parameter.size());
        return parameter;
    }
    
    
    /**
     * Selects the row whose primary columns match the given parameter and scrolls it to the center.
     * @param parameter values to search for in this table.
     */
    public void setSelectedParameter(Parameter parameter) {
        // Does nothing without a non-empty parameter, primary columns and a model. Values are
        // compared as strings, and only the first matching row is selected and centered.
        if (parameter != null && parameter.size() > 0 // really a parameter set
            && primaryColumns != null && !primaryColumns.isEmpty() // primary columns are set 
            && jxModel != null // model is not null 
            ) { 
            
            for (int row = 0; row < this.getRowCount(); row++) {
                boolean found = true;
                boolean matched = false;
                
                // iterate parameter and try to find the row in every column specified
                for (String columnCode: primaryColumns) {
                    for (String paramName: parameter.keySet()) {
                        if (!columnCode.equals(paramName)) continue;
                        matched = true;
                        String paramValue = parameter.getStringValue(paramName);
                        
                        found = found && (
                            // ok, there is a value
                            (getValueAt(row, columnCode) != null) &&
                            // also, the parameter value is not null
                            (paramValue != null) &&
                            // also, it given parameter matches field name, so compare name + value
                            (columnCode.equals(paramName)) &&
                            
                            getStringValueAt(row, columnCode).equals(paramValue));
                    }
                    // stop checking further columns once a mismatch is found
                    if (!found) break;
                }
                
                if (found && matched) {
                    setSelectedRow(row);
                    
                    scrollRowToCenter(row);
                    
                    return;
                }
            }
        } 
    }
    

    /**
     * Adds a column that will be used for parameter generation.
     * @param columnCode
     */
    public void addPrimaryColumn(String columnCode) {
        primaryColumns.add(columnCode);
    }
    
    /**
     * With more than one primary column, the HashSet's iteration order decides which column index
     * is returned. With none it returns -1.
     */
    public int getSimplePrimaryColumnIndex() {
        if (primaryColumns != null && primaryColumns.size() > 0) {
            // maybe not the fastest way 
            Iterator it = primaryColumns.iterator();
            return getColumnIndex((String) it.next());
        } else return -1;
    }
    
    
    public String getSimplePrimaryColumn() {
        // This returns a column only when exactly one primary column is set; otherwise it returns
        // an empty string.
        if (primaryColumns != null && primaryColumns.size() == 1) {
            // maybe not the fastest way 
            Iterator it = primaryColumns.iterator();
            return (String) it.next();
        } else return "";
    }
    
    
    /**
     * Returns a value of this JxTable in format of a String. It tries
     * to the currently selected table row as a default.
     * @return
     */
    public String getPrimaryValue() {
        return String.valueOf(getValueAt(getSelectedRow(), getSimplePrimaryColumnIndex()));
    }
    
    
    /**
     * Returns a value of this JxTable in format of an Integer. It tries
     * to the currently selected table row as a default.
     * @return
     */
    public Integer getPrimaryIntegerValue() {
        return getIntegerValueAt(getSelectedRow(), getSimplePrimaryColumnIndex());
    }
    
    
    /**
     * Returns a value of this JxTable in format of a Long. It tries
     * to the currently selected table row as a default.
     * @return
     */
    public Long getPrimaryLongValue() {
        return getLongValueAt(getSelectedRow(), getSimplePrimaryColumnIndex());
    }
    

    @Override
    public void setParameter(Parameter parameter) {
        // This is stored only; it reaches the model on the next applyModel, while getParameter
        // reads the model's current parameter.
        this.parameter = parameter;
    }

    @Override
    public Parameter getParameter() {
        if (jxModel != null) return jxModel.getParameter();
        else return null;
    }
    
    /**
     * Returns the editor of the table's popup menu.
     * @return
     */
    public Editor getEditor() {
    	return menu.getEditor();
    }
    


    /**********************************
     * Accessors
     **********************************
     */
    /**
     * Gets an Integer value at given cell determined by row and column.
     * Returns 0 if row/column cannot be determined.
     * @param row row index starting by 0
     * @param colCode column identifier
     * @return value of given row index and column number
     */
    public Integer getIntegerValueAt(int row, String colCode){
        return getIntegerValueAt(row, getColumnIndex(colCode));
    }
    
    /**
     * Integer values are returned as they are, and anything else is parsed from its text. An
     * out-of-range index, as with row -1 when nothing is selected, gives 0.
     */
    public Integer getIntegerValueAt(int row, int col) {
        try {
	        Object value = getValueAt(row, col);
	        if (value instanceof Integer) return (Integer) value;
	        else if (value == null || StringUtils.isEmpty(value.toString())) return 0;
	        else return Integer.parseInt(Nvl.nvl(value.toString(), "0"));
        } catch (ArrayIndexOutOfBoundsException e) {
            // probably no row is selected (-1). Don't mind!
            return 0;
        } catch (IndexOutOfBoundsException e) {
            // same as above
            return 0;
        }
    }

    /**
     * Gets a Long value at given cell determined by row and column.
     * Returns 0 if row/column cannot be determined.
     * @param row row index starting by 0
     * @param colCode column identifier
     * @return value of given row index and column number
     */
    public Long getLongValueAt(int row, String colCode) {
        return getLongValueAt(row, getColumnIndex(colCode));        
    }
    
    /**
     * Long values are returned as they are, other numbers converted and String values parsed; an
     * out-of-range index gives 0.
     */
    public Long getLongValueAt(int row, int col){
        try {
            Object value = getValueAt(row, col);
            if (value instanceof Long) return (Long) value;
            else if (value instanceof Number) return ((Number) value).longValue();
            else return Long.parseLong(Nvl.nvl((String) value, "0"));
        } catch (ArrayIndexOutOfBoundsException e) {
            // probably no row is selected (-1). Don't mind!
            return 0L;
        } catch (IndexOutOfBoundsException e) {
            // same as above
            return 0L;
        }
    }
    
    /**
     * Gets a String value at given cell determined by row and column.
     * Returns null if row/column cannot be determined.
     * @param row row index starting by 0
     * @param colCode column identifier
     * @return null or value of given row index and column number
     */
    public String getStringValueAt(int row, String colCode){
        return getStringValueAt(row, getColumnIndex(colCode));        
    }
    
    /**
     * A null cell or an out-of-range index gives null, and any other value gives its toString
     * text.
     */
    public String getStringValueAt(int row, int col) {
        try {
            Object value = getValueAt(row, col);
            if (value == null) return null;
            else if (value instanceof String) return (String) value;
            else return value.toString();
        } catch (ArrayIndexOutOfBoundsException e) {
            // probably no row is selected (-1). Don't mind!
            return null;
        } catch (IndexOutOfBoundsException e) {
            // same as above
            return null;
        }
    }
    
    public Object getValueAt(int row, String colCode) {
        return getValueAt(row, getColumnIndex(colCode));
    }
    
    
    /**********************************
     * Customized Renderers
     **********************************
     */
    
    /**
     * Aligns the content to the right.
     */
    public class AlignRightRenderer extends DefaultTableRenderer {

        public AlignRightRenderer() {
            super(StringValues.NUMBER_TO_STRING, JLabel.RIGHT);
        }
    }
    
    /**
     * Aligns the content to the center.
     */
    public class AlignCenterRenderer extends DefaultTableRenderer {

		public AlignCenterRenderer() {
            super(StringValues.NUMBER_TO_STRING, JLabel.CENTER);
        }
    }
    
    /**
     * Shows the row number in bold, styled like the table header.
     */
    public class RowNumRenderer extends DefaultTableRenderer {

		public RowNumRenderer() {
            super(StringValues.NUMBER_TO_STRING, JLabel.RIGHT);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The number follows the displayed row order, not the model order, so it stays 1..n
            // after sorting.
            label.setText(String.valueOf(row + 1));
            label.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
            label.setBorder(getTableHeader().getBorder());
            label.setBackground(Color.DARK_GRAY);
            label.setFont(new Font(label.getFont().getName(), Font.BOLD, label.getFont().getSize()));
            return label;
        }
    }
    
    /**
     * Reritten class for aligning numbers to the right.
     */
    public class NumberRenderer extends DefaultTableRenderer {
	    public NumberRenderer() {
	        super(StringValues.NUMBER_TO_STRING, JLabel.RIGHT);
	    }
	}
    
    
    /**
     * Marks "[...]" in blue and versions lower than the current DB version in red.
     */
    
    public class DBVersionRenderer extends DefaultTableRenderer {
        public DBVersionRenderer() {
            super(StringValues.NUMBER_TO_STRING, JLabel.CENTER);
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value instanceof String) {
                String valueString = (String) value;
                // Values that are not version strings leave the default color, because parse
                // errors are ignored.
                if (value.equals("[...]")) label.setForeground(Layout.COLOR_BLUE);
                else {
                    try {
                        if (Version.valueOf(valueString).isLowerThan(Globals.DB_VERSION)) {
                            label.setForeground(Layout.COLOR_RED);
                        }
                    } catch (Exception e) { }
                }
            }
            return label;
        }
    }
    

    /**
     * Renders a running sequence number instead of the cell value, skipping empty cells.
     */
	public class SequenceRenderer extends NumberRenderer {
        private int start;
        private int step;
        private boolean ignoreValue999 = false;
        
        public SequenceRenderer() {
            this(1, 1, false);
        }
        
        public SequenceRenderer(boolean ignoreEndOfList) {
            this(1, 1, ignoreEndOfList);
        }
        
        public SequenceRenderer(int start) {
            this(start, 1, false);
        }
        
        public SequenceRenderer(int start, boolean ignoreValue999) {
            this(start, 1, ignoreValue999);
        }
        
        public SequenceRenderer(int start, int step) {
            this(start, step, false);
        }
        
        public SequenceRenderer(int start, int step, boolean ignoreValue999) {
            super();
            this.start = start;
            this.step = step;
            this.ignoreValue999 = ignoreValue999;
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Non-empty cells are numbered in order, skipping empty cells above them. Example:
            // start 1, step 1, view row 4 with one empty cell above gives 1 + (4 - 1) * 1 = 4.
            String stringValue = "";
            if (value != null && !StringUtils.isEmpty(value.toString())) {
                // With ignoreValue999 set, the value 999 is shown as it is and does not take a
                // sequence number.
                if (value.toString().equals("999") && ignoreValue999) 
                    stringValue = "999";
                else try {
                    stringValue = "" + (start + (row-getNullCount(row,column)) * step);
                } catch (NullPointerException e) {
                    stringValue = "" + start;
                }
            } else {
                // Empty cells render blank and do not count toward the sequence.
                stringValue = "";
            }
            return super.getTableCellRendererComponent(table, stringValue, isSelected, hasFocus, row, column);
        }
    }
    
    /**
     * Counts the cells above the given row in this column that are null or an empty String.
     */
    private int getNullCount(int row, int column) {
    	int count = 0;
    	for(int i=0; i < row;i++){
    		if(getValueAt(i, column) == null){
    			count++;
    		}else if (getValueAt(i, column) instanceof String && ((String)getValueAt(i, column)).isEmpty()){
    			count++;
    		} 
		}
		return count;
	}
    
    public class DefaultSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent event) {
            // Events during an ongoing selection change are ignored, so dependents requery once
            // per finished change.
            if (!event.getValueIsAdjusting()) {
                requeryDependencies();
            }
        }    
    }
    
    
    public class TimestampRenderer extends DefaultTableCellRenderer {
        private String format;
        
        public TimestampRenderer(String format) {
            this.format = format;
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Date values, including java.sql.Date, are formatted with the given pattern. Strings
            // are parsed as H2 dates first, and other types keep the default text.
            try {
                if (value == null) {
                    label.setText("");
                } else if (value instanceof Date) {
                    label.setText(Format.format((Date) value, format));
                } else if (value instanceof java.sql.Date) {
                    label.setText(Format.format((java.sql.Date) value, format));
                } else if (value instanceof String) {
                    label.setText(Format.format(Format.parseH2Date((String) value), format));
                }
                return label;
            } catch (ParseException e) {
                // When a String cannot be parsed, the cell shows the parse error message instead
                // of the value.
                return new JLabel(e.getLocalizedMessage());
            }
        }    
    }
    
    
    public class TimeRenderer extends DefaultTableCellRenderer {
        private boolean showMillis;
        private boolean bold = false;
        
        public TimeRenderer() {
            this.showMillis = true;
            this.bold = false;
        }
        
        public TimeRenderer(boolean showMillis) {
            this.showMillis = showMillis;
            this.bold = false;
        }
        
        public TimeRenderer(boolean showMillis, boolean bold) {
            this.showMillis = showMillis;
            this.bold = bold;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The value is read as milliseconds from its text; null or empty values render blank.
            if (value != null && !Nvl.nvl(value.toString(), "").isEmpty()) label.setText(JxMath.convertMillisToTime(Long.parseLong(value.toString()), showMillis));
            else label.setText("");
            if (bold == true) label.setFont(new Font(label.getFont().getName(), Font.BOLD, label.getFont().getSize()));
            return label;
        }    
    }
    

    public class DecimalRenderer extends DefaultTableCellRenderer {
        public DecimalRenderer() {
            super();
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The label sits in a panel so the right-aligned FlowLayout can place it. The panel
            // takes the label's background, which keeps striping and selection colors.
            JPanel panel = new JPanel();
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            panel.setBackground(label.getBackground());
            label.setBackground(null);
            panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, -2));
            try {
                if (value instanceof Double) {
                    label.setText(Format.formatDecimal((Double) value));
                } else {
                    label.setText(value.toString());
                }
            } catch (Exception e) {
                // Any failure, including a null value, shows an empty cell.
                label.setText("");
            }
            panel.add(label);            
            return panel;
        }
    }
    
    
    public class CheckBoxRenderer extends DefaultTableCellRenderer {
        private String checkedValue;
        
        public CheckBoxRenderer(String checkedValue) {
            this.checkedValue = checkedValue;
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            JCheckBox checkBox = new JCheckBox();
            if (value != null) {
                // The box is checked only when the value's text equals checkedValue; null is
                // unchecked.
                checkBox.setSelected(value.toString().equals(checkedValue));
            } else {
                checkBox.setSelected(false);
            }
            checkBox.setBackground(null);
            JPanel panel = new JPanel();
            panel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, -3));
            panel.setBackground(label.getBackground());
            panel.add(checkBox);
            return panel;
        }
    }
    
    
    public class CheckBoxCellEditor extends AbstractCellEditor implements TableCellEditor {
        private JPanel panel;
        private String checkedValue;
        private String unCheckedValue;
        
        public CheckBoxCellEditor(String checkedValue, String unCheckedValue) {
            this.checkedValue = checkedValue;
            this.unCheckedValue = unCheckedValue;
        }
        
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            if (getCellRenderer(row, column) instanceof CheckBoxRenderer) {
                // The editor reuses the renderer's panel, so editing looks the same as display.
                panel = (JPanel) getCellRenderer(row, column).getTableCellRendererComponent(table, value, isSelected, true, row, column);
                JCheckBox checkBox = (JCheckBox) panel.getComponent(0);
                // The listener is added only when none is present, so repeated edits do not stack
                // listeners. A click ends editing at once so the new value is committed.
                if (checkBox.getActionListeners().length == 0) checkBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        // make sure the editor value is fresh...
                        stopCellEditing();
                    }
                });
            }
            return panel;
        }

        @Override
        public Object getCellEditorValue() {
            // The checkbox state maps back to the configured strings; anything else yields
            // unCheckedValue.
            if (panel.getComponents().length > 0 && (panel.getComponent(0) instanceof JCheckBox)) {
                JCheckBox checkBox = (JCheckBox) panel.getComponent(0);
                if (checkBox != null & checkBox.isSelected()) {
                    return checkedValue;
                } else {
                    return unCheckedValue;
                }
            } else {
                return unCheckedValue;
            }
        }
    }   
        
    
    public class ArrayRenderer extends DefaultTableCellRenderer {
        private String delim = ", ";
        
        public ArrayRenderer() {
            this(", ");
        }
        
        public ArrayRenderer(String delim) {
            this.delim = delim;
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            StringBuffer sb = new StringBuffer();
            if (value != null && (value instanceof Object[])) {
                Object[] objects = (Object[]) value;
                int i = 0;
                for (Object obj: objects) { 
                    // The delimiter is written before every element after the first, so null
                    // elements leave an empty slot. Example: {"a", null, "b"} gives "a, , b".
                    // Non-array values render empty.
                    if (i > 0) sb.append(delim);
                    if (obj != null) sb.append(obj.toString());
                    i++;
                }
            }
            label.setText(sb.toString());
            return label;
        }    
    }
    
    
    public class NationRenderer extends DefaultTableCellRenderer {
        public NationRenderer() {
            super();
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            StringBuffer sb = new StringBuffer();
            // The flag path is relative to the working directory and uses the upper-cased cell
            // value as the file name.
            sb.append("./images/countries/");
            sb.append(Nvl.nvl((String) value, "").toUpperCase());
            sb.append(".gif");
            JPanel panel = new ImagePanel(sb.toString());
            panel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, -2));
            panel.setBackground(label.getBackground());
            return panel;
        }
    }
    
    /**
     * Compares two values as numbers by left-padding their string forms with zeros.
     */
    public class NumericComparator implements Comparator {
    	public int compare(Object emp1, Object emp2) {
            // Left-padding to 30 with zeros lets string comparison give numeric order for
            // non-negative whole numbers. Example: "9" becomes ...09, which sorts before ...10.
            String e1 = Format.lpad(emp1.toString(), '0', 30);
            String e2 = Format.lpad(emp2.toString(), '0', 30);
    	    return e1.compareTo(e2);
    	}
    }
    
    
    private class ImagePanel extends JPanel {
        private BufferedImage image = null;
        
        /**
         * A missing or unreadable file leaves image null, so only the background is painted.
         */
        public ImagePanel(String fileName) {
            try {
                File file = new File(fileName);
                 if (file.exists()) { 
                     image = ImageIO.read(new File(fileName));
                 } else image = null;
            } catch (IOException ex) {
                image = null;
            }
        }
        
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (image != null) {
                // The image is drawn with a 2-pixel inset from the top-left corner.
                g.drawImage(image, 2, 2, null);
            }
        }
    }
    
    
    /**
     * Centers the given view row in the enclosing viewport. It does nothing when the table is not
     * placed directly in a JViewport.
     */
    public void scrollRowToCenter(int rowIndex) {
        if (!(getParent() instanceof JViewport)) {
            return;
          }
          JViewport viewport = (JViewport)getParent();

          // This rectangle is relative to the table where the
          // northwest corner of cell (0,0) is always (0,0).
          Rectangle rect = getCellRect(rowIndex, 0, true);

          // The location of the viewport relative to the table
          Rectangle viewRect = viewport.getViewRect();

          // Translate the cell location so that it is relative
          // to the view, assuming the northwest corner of the
          // view is (0,0)
          rect.setLocation(rect.x-viewRect.x, rect.y-viewRect.y);

          // Calculate location of rect if it were at the center of view
          int centerX = (viewRect.width-rect.width)/2;
          // This is the distance from the view edge at which the cell would be centered.
          int centerY = (viewRect.height-rect.height)/2;

          // Fake the location of the cell so that scrollRectToVisible
          // will move the cell to the center
          if (rect.x < centerX) {
            centerX = -centerX;
          }
          if (rect.y < centerY) {
            centerY = -centerY;
          }
          
          // The offset points past the cell in the direction it must travel, so scrolling just far
          // enough to show the offset rectangle leaves the cell at the center. Example: view
          // height 300, row height 20 gives centerY 140. A cell 400 below the view top is moved to
          // 540, so the view scrolls by 560 - 300 = 260 and the cell ends at 400 - 260 = 140. A
          // cell at -100 is moved to -240, so the view scrolls up by 240 and the cell again ends
          // at 140.
          rect.translate(centerX, centerY);

          // Scroll the area into view.
          viewport.scrollRectToVisible(rect);
    }

    /**
     * This sets the sortable flag on the row sorter for the columns present at call time.
     */
    public void setSortable(boolean value) {
        for (int c = 0; c < getColumnCount(); c++) {
            sorter.setSortable(c, value);
        }
    }

    @Override
    public abstract void close();
}
