/*
 * Base for export profiles. A ListTableModel holds the exported columns and rows, and a parallel
 * list of Column objects gives each model column a CellRenderer that turns a cell value into text.
 * A subclass constructor adds columns, replaces renderers where needed, and then loads rows with
 * getModel().initList(prepareSQL()). Its select list must match the order of the addColumn calls.
 * The renderers are inner, non-static classes, so they can only be created from an existing
 * profile instance, as the subclass constructors do.
 */
package exporting.profile;

import data.model.list.common.ListTableModel;

import exporting.CellRenderer;

import global.Globals;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Vector;

import de.obbevo.util.Format;
import util.JxMath;
import de.obbevo.util.Nvl;

public abstract class ExportProfile {

    /**
     * Shared application singleton; subclasses read configuration through it, for example the
     * ResultExportHeader flag.
     */
    protected Globals globals = Globals.getInstance();
    private ListTableModel model = new ListTableModel();
    /**
     * Position i in this list belongs to model column i; addColumn keeps the two in step.
     */
    private Vector<Column> columns = new Vector<Column>();


    public ExportProfile() throws Exception {
    }

    /**
     * Returns the SQL that fills the model. Subclass constructors call it after storing the fields
     * it reads, such as race ids.
     */
    public abstract String prepareSQL();

    public ListTableModel getModel() {
        return model;
    }

    /**
     * The new Column's index equals the list size before it is added. So the third column added
     * gets index 2, matching both its list position and its model column.
     */
    public void addColumn(String columnName) {
        model.addColumn(columnName);
        int index = columns.size();
        columns.add(new Column(index));
    }

    public Column getColumn(int index) {
        return columns.get(index);
    }

    /**
     * Looks up the position by name in the model, so it works only for names added through
     * addColumn.
     */
    public Column getColumn(String columnName) {
        return columns.get(model.getColumnIdbyName(columnName));
    }

    /**
     * Replaces the model and rebuilds the column list from scratch. Any renderers set earlier are
     * discarded, and every rebuilt Column gets a DefaultCellRenderer.
     */
    public void setModel(ListTableModel model) {
        this.model = model;

        columns.clear();
        for (int i = 0; i <= model.getColumnCount(); i++) {
            columns.add(new Column(i));
        }
    }

    public class Column {

        private int modelIndex;
        private CellRenderer cellRenderer;

        public Column() {
            modelIndex = 0;
            cellRenderer = new DefaultCellRenderer();
        }


        public Column(int modelIndex) {
            this.modelIndex = modelIndex;
            cellRenderer = new DefaultCellRenderer();
        }

        public CellRenderer getCellRenderer() {
            return cellRenderer;
        }


        public void setCellRenderer(CellRenderer cellRenderer) {
            this.cellRenderer = cellRenderer;
        }
    }

    /**
     * Plain toString() output. Null stays null here, while TimestampRenderer and TimeRenderer
     * return "".
     */
    public class DefaultCellRenderer implements CellRenderer {


        public String getCellRendererString(Object value, int row, int column) {
            if (value == null) {
                return null;
            }
            return value.toString();
        }
    }

    /**
     * Numeric types are cut through intValue(). Double 12.9 becomes "12", and a Long beyond int
     * range wraps, so 4294967301 becomes "5". Other values are cast to String and parsed. A
     * non-String value or unparseable text such as " 12" ends up in the catch block and comes back
     * through toString().
     */
    public class IntegerRenderer implements CellRenderer {

        public String getCellRendererString(Object value, int row, int column) {
            if (value == null) {
                return null;
            }
            if (value instanceof Integer) {
                return String.valueOf((Integer) value);
            } else if (value instanceof Long) {
                return String.valueOf(((Long) value).intValue());
            } else if (value instanceof Double) {
                return String.valueOf(((Double) value).intValue());
            } else if (value instanceof BigDecimal) {
                return String.valueOf(((BigDecimal) value).intValue());
            } else {
                try {
                    return String.valueOf(Integer.parseInt((String) value));
                } catch (Exception e) {
                    return value.toString();
                }
            }
        }
    }

    /**
     * BigDecimal is cut to its long value, so 3.7 becomes "3". Doubles, strings and other types
     * are printed through toString() unchanged.
     */
    public class LongRenderer implements CellRenderer {

        public String getCellRendererString(Object value, int row, int column) {
            if (value == null) {
                return null;
            }
            if (value instanceof Integer) {
                return String.valueOf((Integer) value);
            } else if (value instanceof Long) {
                return String.valueOf((Long) value);
            } else if (value instanceof BigDecimal) {
                return String.valueOf(((BigDecimal) value).longValue());
            } else {
                return value.toString();
            }
        }
    }

    /**
     * Ignores the cell value except to decide between a blank, the kept value 999, or a number.
     * The number is start + row * step, so with the defaults (1, 1), row 4 shows "5".
     */
    public class SequenceRenderer extends DefaultCellRenderer {

        private int start;
        private int step;
        private boolean ignoreValue999 = false;

        public SequenceRenderer() {
            this(1, 1, false);
        }

        public SequenceRenderer(boolean ignoreValue999) {
            this(1, 1, ignoreValue999);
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


        public String getCellRendererString(Object value, int row, int column) {
            String Value;
            if (value == null || Nvl.nvl(value.toString(), "").isEmpty()) {
                Value = "";
            } else {
                // Only applies when ignoreValue999 is set. The exact text "999" is printed instead
                // of the row number, while rows around it keep counting by row index.
                if (ignoreValue999 && Nvl.nvl(value.toString(), "").equals("999")) {
                    Value = "999";
                } else {
                    try {
                        Value = "" + (start + row * step);
                    } catch (NullPointerException e) {
                        Value = "" + start;
                    }
                }
            }
            return Value;
        }
    }

    /**
     * Date and Timestamp values are formatted directly with the given pattern. Any other value is
     * first parsed from its text with Format.parseH2Date. Null gives "". Any exception makes the
     * exception's localized message the cell text.
     */
    public class TimestampRenderer extends DefaultCellRenderer {

        private String format;

        public TimestampRenderer(String format) {
            super();
            this.format = format;
        }


        public String getCellRendererString(Object value, int row, int column) {
            try {
                if (value == null) {
                    return "";
                } else {
                    if (value instanceof Date) {
                        return Format.format((Date) value, format);
                    } else if (value instanceof Timestamp) {
                        return Format.format((Timestamp) value, format);
                    } else {
                        return Format.format(Format.parseH2Date(value.toString()), format);
                    }
                }
            } catch (Exception e) {
                return e.getLocalizedMessage();
            }
        }
    }

    /**
     * Treats the value as a count of milliseconds and formats it with JxMath.convertMillisToTime,
     * with or without milliseconds. The one-argument constructor turns ignoreErrors on.
     */
    public class TimeRenderer extends DefaultCellRenderer {

        private boolean showMillis = false;
        private boolean ignoreErrors = false;

        public TimeRenderer(boolean showMillis) {
            this(showMillis, true);
        }

        public TimeRenderer(boolean showMillis, boolean ignoreErrors) {
            super();
            this.showMillis = showMillis;
            this.ignoreErrors = ignoreErrors;
        }


        public String getCellRendererString(Object value, int row, int column) {
            try {

                // Null or empty text yields an empty cell before any parsing is tried.
                if (value == null || value.equals("")) return "";
                return JxMath.convertMillisToTime(Long.parseLong(value.toString()), showMillis);

            } catch (Exception e) {
                // With ignoreErrors on, a non-numeric value such as "DNF" is returned unchanged.
                // Otherwise the exception's message is shown.
                if (ignoreErrors) {
                    return value.toString();
                } else {
                    return e.getLocalizedMessage();
                }
            }
        }
    }

    /**
     * Formats numbers with a DecimalFormat, by default "0.0". So 12.345 gives "12.3" and 7 gives
     * "7.0". Null gives "0", without a decimal. Text that Double.parseDouble rejects is returned
     * through toString().
     */
    public class DecimalRenderer extends DefaultCellRenderer {

        DecimalFormat df = new DecimalFormat("0.0");

        public DecimalRenderer() {
            this(new DecimalFormat("0.0"));
        }

        public DecimalRenderer(DecimalFormat df) {
            super();
            this.df = df;
        }


        public String getCellRendererString(Object value, int row, int column) {
            if (value == null) {
                return "0";
            }
            try {

                if (value instanceof BigDecimal) {
                    return df.format(value);
                } else {
                    return df.format(Double.parseDouble(value.toString()));
                }

            } catch (Exception e) {
                return value.toString();
            }
        }
    }

    /**
     * Joins the elements of an Object[] with the delimiter, and a null element leaves an empty
     * slot. For example, {"a", null, "c"} gives "a, , c". Null or a value that is not an Object[]
     * yields "".
     */
    public class ArrayRenderer extends DefaultCellRenderer {

        private String delim = ", ";

        public ArrayRenderer() {
            this(", ");
        }

        public ArrayRenderer(String delim) {
            super();
            this.delim = delim;
        }


        public String getCellRendererString(Object value, int row, int column) {
            StringBuffer sb = new StringBuffer();

            if (value != null) {
                if (value instanceof Object[]) {
                    Object[] objects = (Object[]) value;

                    int i = 0;
                    for (Object obj : objects) {
                        if (i > 0) {
                            sb.append(delim);
                        }
                        if (obj != null) {
                            sb.append(obj.toString());
                        }
                        i++;
                    }
                }
            }
            return sb.toString();
        }
    }

}
