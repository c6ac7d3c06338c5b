/*
 * Defines the typed record for one row of the HEADERS table, with nine columns for a race's header
 * data: race number, event description, start date, running time, result mode, three flags and a
 * lap count. Each named getter and setter reads or writes one slot of the underlying jOOQ record
 * by a fixed index. The Record9 methods expose the same slots through jOOQ's positional API:
 * fieldN returns the table's column, and componentN and valueN return the value. The no-argument
 * and all-values constructors both bind the record to Headers.headers, so every index here refers
 * to that table's column order.
 */
package de.obbevo.database.meta.tables.records;

import de.obbevo.database.meta.tables.Headers;

import java.io.Serializable;
import java.sql.Timestamp;

import org.jooq.Field;
import org.jooq.Record9;
import org.jooq.Row9;
import org.jooq.impl.TableRecordImpl;

/**
 * Extends TableRecordImpl, which links the record to a table but not to a primary key, so jOOQ
 * gives it table-level operations such as insert rather than key-based update or delete. Record9
 * fixes the arity and the column types in declaration order.
 */
@SuppressWarnings({ "all", "unchecked", "rawtypes" })
public class HeadersRecord extends TableRecordImpl<HeadersRecord> implements Serializable, Cloneable, Record9<Integer, String, Timestamp, String, String, String, String, String, Integer> {

    // Java serialization checks this identifier against a serialized stream, so changing it makes
    // previously serialized HeadersRecord instances unreadable.
    private static final long serialVersionUID = -1443065865;

    /**
     * Setter for <code>HEADERS.RACE_NUMBER</code>.
     */
    public void setRaceNumber(Integer value) {
        set(0, value);
    }

    /**
     * Getter for <code>HEADERS.RACE_NUMBER</code>.
     */
    public Integer getRaceNumber() {
        // Index 0 must stay in step with the first column of Headers.headers; the cast throws
        // ClassCastException if something other than an Integer was stored in that slot.
        return (Integer) get(0);
    }

    /**
     * Setter for <code>HEADERS.EVENT_DESCRIPTION</code>.
     */
    public void setEventDescription(String value) {
        set(1, value);
    }

    /**
     * Getter for <code>HEADERS.EVENT_DESCRIPTION</code>.
     */
    public String getEventDescription() {
        return (String) get(1);
    }

    /**
     * Setter for <code>HEADERS.START_DATE</code>.
     */
    public void setStartDate(Timestamp value) {
        set(2, value);
    }

    /**
     * Getter for <code>HEADERS.START_DATE</code>.
     */
    public Timestamp getStartDate() {
        // The start date is kept as java.sql.Timestamp, the JDBC type for this column, so callers
        // convert to other date types themselves.
        return (Timestamp) get(2);
    }

    /**
     * Setter for <code>HEADERS.RUNNING_TIME</code>.
     */
    public void setRunningTime(String value) {
        set(3, value);
    }

    /**
     * Getter for <code>HEADERS.RUNNING_TIME</code>.
     */
    public String getRunningTime() {
        return (String) get(3);
    }

    /**
     * Setter for <code>HEADERS.RESULT_MODE</code>.
     */
    public void setResultMode(String value) {
        set(4, value);
    }

    /**
     * Getter for <code>HEADERS.RESULT_MODE</code>.
     */
    public String getResultMode() {
        return (String) get(4);
    }

    /**
     * Setter for <code>HEADERS.FASTEST_LAP_FLAG</code>.
     */
    public void setFastestLapFlag(String value) {
        set(5, value);
    }

    /**
     * Getter for <code>HEADERS.FASTEST_LAP_FLAG</code>.
     */
    public String getFastestLapFlag() {
        return (String) get(5);
    }

    /**
     * Setter for <code>HEADERS.LAST_LAP_FLAG</code>.
     */
    public void setLastLapFlag(String value) {
        set(6, value);
    }

    /**
     * Getter for <code>HEADERS.LAST_LAP_FLAG</code>.
     */
    public String getLastLapFlag() {
        return (String) get(6);
    }

    /**
     * Setter for <code>HEADERS.DEFICIT_FLAG</code>.
     */
    public void setDeficitFlag(String value) {
        set(7, value);
    }

    /**
     * Getter for <code>HEADERS.DEFICIT_FLAG</code>.
     */
    public String getDeficitFlag() {
        return (String) get(7);
    }

    /**
     * Setter for <code>HEADERS.SHOW_LAPS</code>.
     */
    public void setShowLaps(Integer value) {
        set(8, value);
    }

    /**
     * Getter for <code>HEADERS.SHOW_LAPS</code>.
     */
    public Integer getShowLaps() {
        // Index 8 is the last slot, so the record holds exactly nine values (0 to 8), matching the
        // nine type arguments of Record9.
        return (Integer) get(8);
    }

    // -------------------------------------------------------------------------
    // Record9 type implementation
    // -------------------------------------------------------------------------

    @Override
    public Row9<Integer, String, Timestamp, String, String, String, String, String, Integer> fieldsRow() {
        // The superclass builds the row from the table's fields; the raw cast to Row9 matches only
        // while Headers.headers declares exactly these nine columns with these types.
        return (Row9) super.fieldsRow();
    }

    @Override
    public Row9<Integer, String, Timestamp, String, String, String, String, String, Integer> valuesRow() {
        // Same cast as fieldsRow, but the row carries this record's current values rather than
        // column references.
        return (Row9) super.valuesRow();
    }

    @Override
    public Field<Integer> field1() {
        // Each fieldN returns the static column constant of the same position, so field1 and
        // value1 always describe index 0, up to field9 and index 8.
        return Headers.headers.race_number;
    }

    @Override
    public Field<String> field2() {
        return Headers.headers.event_description;
    }

    @Override
    public Field<Timestamp> field3() {
        return Headers.headers.start_date;
    }

    @Override
    public Field<String> field4() {
        return Headers.headers.running_time;
    }

    @Override
    public Field<String> field5() {
        return Headers.headers.result_mode;
    }

    @Override
    public Field<String> field6() {
        return Headers.headers.fastest_lap_flag;
    }

    @Override
    public Field<String> field7() {
        return Headers.headers.last_lap_flag;
    }

    @Override
    public Field<String> field8() {
        return Headers.headers.deficit_flag;
    }

    @Override
    public Field<Integer> field9() {
        return Headers.headers.show_laps;
    }

    @Override
    public Integer component1() {
        // componentN delegates to the named getter, so positional destructuring returns exactly
        // what getRaceNumber and its siblings return.
        return getRaceNumber();
    }

    @Override
    public String component2() {
        return getEventDescription();
    }

    @Override
    public Timestamp component3() {
        return getStartDate();
    }

    @Override
    public String component4() {
        return getRunningTime();
    }

    @Override
    public String component5() {
        return getResultMode();
    }

    @Override
    public String component6() {
        return getFastestLapFlag();
    }

    @Override
    public String component7() {
        return getLastLapFlag();
    }

    @Override
    public String component8() {
        return getDeficitFlag();
    }

    @Override
    public Integer component9() {
        return getShowLaps();
    }

    @Override
    public Integer value1() {
        // valueN reads the same slot as componentN; both exist because the Record9 interface
        // declares both.
        return getRaceNumber();
    }

    @Override
    public String value2() {
        return getEventDescription();
    }

    @Override
    public Timestamp value3() {
        return getStartDate();
    }

    @Override
    public String value4() {
        return getRunningTime();
    }

    @Override
    public String value5() {
        return getResultMode();
    }

    @Override
    public String value6() {
        return getFastestLapFlag();
    }

    @Override
    public String value7() {
        return getLastLapFlag();
    }

    @Override
    public String value8() {
        return getDeficitFlag();
    }

    @Override
    public Integer value9() {
        return getShowLaps();
    }

    @Override
    public HeadersRecord value1(Integer value) {
        setRaceNumber(value);
        // Returning this lets setters be chained, for example record.value1(5).value2("Sprint").
        return this;
    }

    @Override
    public HeadersRecord value2(String value) {
        setEventDescription(value);
        return this;
    }

    @Override
    public HeadersRecord value3(Timestamp value) {
        setStartDate(value);
        return this;
    }

    @Override
    public HeadersRecord value4(String value) {
        setRunningTime(value);
        return this;
    }

    @Override
    public HeadersRecord value5(String value) {
        setResultMode(value);
        return this;
    }

    @Override
    public HeadersRecord value6(String value) {
        setFastestLapFlag(value);
        return this;
    }

    @Override
    public HeadersRecord value7(String value) {
        setLastLapFlag(value);
        return this;
    }

    @Override
    public HeadersRecord value8(String value) {
        setDeficitFlag(value);
        return this;
    }

    @Override
    public HeadersRecord value9(Integer value) {
        setShowLaps(value);
        return this;
    }

    @Override
    public HeadersRecord values(Integer value1, String value2, Timestamp value3, String value4, String value5, String value6, String value7, String value8, Integer value9) {
        // The arguments are applied in column order through the valueN setters, so values(5,
        // "Sprint", ts, ...) leaves race number 5 at index 0 and the description at index 1,
        // exactly as nine separate setter calls would.
        value1(value1);
        value2(value2);
        value3(value3);
        value4(value4);
        value5(value5);
        value6(value6);
        value7(value7);
        value8(value8);
        value9(value9);
        return this;
    }

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Create a detached HeadersRecord
     */
    public HeadersRecord() {
        // Binding to Headers.headers sizes the record to nine empty slots; the new record is not
        // attached to any connection configuration.
        super(Headers.headers);
    }

    /**
     * Create a detached, initialised HeadersRecord
     */
    public HeadersRecord(Integer race_number, String event_description, Timestamp start_date, String running_time, String result_mode, String fastest_lap_flag, String last_lap_flag, String deficit_flag, Integer show_laps) {
        // Setting all nine slots through set marks each one as changed, including ones given null,
        // so an insert from this record lists every column.
        super(Headers.headers);

        set(0, race_number);
        set(1, event_description);
        set(2, start_date);
        set(3, running_time);
        set(4, result_mode);
        set(5, fastest_lap_flag);
        set(6, last_lap_flag);
        set(7, deficit_flag);
        set(8, show_laps);
    }
}
