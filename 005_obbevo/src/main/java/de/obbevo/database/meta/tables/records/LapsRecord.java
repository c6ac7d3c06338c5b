/*
 * Defines the typed record for one row of the LAPS table: a team number, a lap number and a lap
 * time kept as a string. The three getters and setters use fixed indices 0 to 2 in the column
 * order of Laps.laps. The Record3 methods expose the same slots positionally, with fieldN giving
 * the column and componentN or valueN giving the value. Both constructors bind the record to
 * Laps.laps.
 */
package de.obbevo.database.meta.tables.records;

import de.obbevo.database.meta.tables.Laps;

import java.io.Serializable;

import org.jooq.Field;
import org.jooq.Record3;
import org.jooq.Row3;
import org.jooq.impl.TableRecordImpl;

/**
 * As a TableRecordImpl with no primary key, this record supports table-level insert but not
 * key-based update; Record3 fixes the three column types in order.
 */
@SuppressWarnings({ "all", "unchecked", "rawtypes" })
public class LapsRecord extends TableRecordImpl<LapsRecord> implements Serializable, Cloneable, Record3<Integer, Integer, String> {

    private static final long serialVersionUID = 282327943;

    /**
     * Setter for <code>LAPS.TEAM_NUMBER</code>.
     */
    public void setTeamNumber(Integer value) {
        set(0, value);
    }

    /**
     * Getter for <code>LAPS.TEAM_NUMBER</code>.
     */
    public Integer getTeamNumber() {
        // Index 0 holds the team number and index 1 the lap number, so swapping the indices would
        // exchange the two Integer columns without any cast failing.
        return (Integer) get(0);
    }

    /**
     * Setter for <code>LAPS.LAP_NUMBER</code>.
     */
    public void setLapNumber(Integer value) {
        set(1, value);
    }

    /**
     * Getter for <code>LAPS.LAP_NUMBER</code>.
     */
    public Integer getLapNumber() {
        return (Integer) get(1);
    }

    /**
     * Setter for <code>LAPS.LAP_TIME</code>.
     */
    public void setLapTime(String value) {
        set(2, value);
    }

    /**
     * Getter for <code>LAPS.LAP_TIME</code>.
     */
    public String getLapTime() {
        return (String) get(2);
    }

    // -------------------------------------------------------------------------
    // Record3 type implementation
    // -------------------------------------------------------------------------

    @Override
    public Row3<Integer, Integer, String> fieldsRow() {
        // The raw cast to Row3 matches only while Laps.laps has exactly these three columns.
        return (Row3) super.fieldsRow();
    }

    @Override
    public Row3<Integer, Integer, String> valuesRow() {
        return (Row3) super.valuesRow();
    }

    @Override
    public Field<Integer> field1() {
        return Laps.laps.team_number;
    }

    @Override
    public Field<Integer> field2() {
        return Laps.laps.lap_number;
    }

    @Override
    public Field<String> field3() {
        return Laps.laps.lap_time;
    }

    @Override
    public Integer component1() {
        return getTeamNumber();
    }

    @Override
    public Integer component2() {
        return getLapNumber();
    }

    @Override
    public String component3() {
        return getLapTime();
    }

    @Override
    public Integer value1() {
        return getTeamNumber();
    }

    @Override
    public Integer value2() {
        return getLapNumber();
    }

    @Override
    public String value3() {
        return getLapTime();
    }

    @Override
    public LapsRecord value1(Integer value) {
        setTeamNumber(value);
        return this;
    }

    @Override
    public LapsRecord value2(Integer value) {
        setLapNumber(value);
        return this;
    }

    @Override
    public LapsRecord value3(String value) {
        setLapTime(value);
        return this;
    }

    @Override
    public LapsRecord values(Integer value1, Integer value2, String value3) {
        // The setters run in column order and return this, so values(7, 12, "1:05.3") gives team
        // 7, lap 12 and that lap time.
        value1(value1);
        value2(value2);
        value3(value3);
        return this;
    }

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Create a detached LapsRecord
     */
    public LapsRecord() {
        super(Laps.laps);
    }

    /**
     * Create a detached, initialised LapsRecord
     */
    public LapsRecord(Integer team_number, Integer lap_number, String lap_time) {
        // The initialised constructor writes all three slots through set, marking each as changed
        // even when null.
        super(Laps.laps);

        set(0, team_number);
        set(1, lap_number);
        set(2, lap_time);
    }
}
