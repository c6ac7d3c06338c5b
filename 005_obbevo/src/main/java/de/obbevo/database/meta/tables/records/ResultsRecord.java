/*
 * Defines the typed record for one row of the RESULTS table, with 27 columns per team: placing,
 * team data, up to four members with name and country code, lap counts, time strings, flags and a
 * sync timestamp. Each getter and setter pair reads or writes one fixed slot, indexed 0 to 26 in
 * the column order of Results.results. Unlike the other records, it implements no fixed-arity
 * RecordN interface, so there are no fieldN or valueN accessors, and code reaches the columns only
 * through these named methods or jOOQ's generic record API. Both constructors bind the record to
 * Results.results.
 */
package de.obbevo.database.meta.tables.records;

import de.obbevo.database.meta.tables.Results;

import java.io.Serializable;
import java.sql.Timestamp;

import org.jooq.impl.TableRecordImpl;

/**
 * Extending TableRecordImpl without a RecordN interface keeps the generic jOOQ record behaviour,
 * such as get and set by index or field, but offers no typed positional row.
 */
@SuppressWarnings({ "all", "unchecked", "rawtypes" })
public class ResultsRecord extends TableRecordImpl<ResultsRecord> implements Serializable, Cloneable {

    // Java serialization compares this identifier with the one stored in a stream, so changing it
    // breaks deserialization of earlier ResultsRecord data.
    private static final long serialVersionUID = 891096643;

    /**
     * Setter for <code>RESULTS.PLACE</code>.
     */
    public void setPlace(Integer value) {
        set(0, value);
    }

    /**
     * Getter for <code>RESULTS.PLACE</code>.
     */
    public Integer getPlace() {
        // The slot layout is place at 0, team number at 1, class at 2 and team name at 3, followed
        // by four member groups of first name, last name and country code, where member k starts
        // at index 4 + 3(k-1); for k = 3 this gives 10, 11 and 12.
        return (Integer) get(0);
    }

    /**
     * Setter for <code>RESULTS.TEAM_NUMBER</code>.
     */
    public void setTeamNumber(Integer value) {
        set(1, value);
    }

    /**
     * Getter for <code>RESULTS.TEAM_NUMBER</code>.
     */
    public Integer getTeamNumber() {
        return (Integer) get(1);
    }

    /**
     * Setter for <code>RESULTS.TEAM_CLASS</code>.
     */
    public void setTeamClass(String value) {
        set(2, value);
    }

    /**
     * Getter for <code>RESULTS.TEAM_CLASS</code>.
     */
    public String getTeamClass() {
        return (String) get(2);
    }

    /**
     * Setter for <code>RESULTS.TEAMNAME</code>.
     */
    public void setTeamname(String value) {
        set(3, value);
    }

    /**
     * Getter for <code>RESULTS.TEAMNAME</code>.
     */
    public String getTeamname() {
        return (String) get(3);
    }

    /**
     * Setter for <code>RESULTS.FIRST_NAME1</code>.
     */
    public void setFirstName1(String value) {
        set(4, value);
    }

    /**
     * Getter for <code>RESULTS.FIRST_NAME1</code>.
     */
    public String getFirstName1() {
        return (String) get(4);
    }

    /**
     * Setter for <code>RESULTS.LAST_NAME1</code>.
     */
    public void setLastName1(String value) {
        set(5, value);
    }

    /**
     * Getter for <code>RESULTS.LAST_NAME1</code>.
     */
    public String getLastName1() {
        return (String) get(5);
    }

    /**
     * Setter for <code>RESULTS.COUNTRY_CODE1</code>.
     */
    public void setCountryCode1(String value) {
        set(6, value);
    }

    /**
     * Getter for <code>RESULTS.COUNTRY_CODE1</code>.
     */
    public String getCountryCode1() {
        return (String) get(6);
    }

    /**
     * Setter for <code>RESULTS.FIRST_NAME2</code>.
     */
    public void setFirstName2(String value) {
        set(7, value);
    }

    /**
     * Getter for <code>RESULTS.FIRST_NAME2</code>.
     */
    public String getFirstName2() {
        return (String) get(7);
    }

    /**
     * Setter for <code>RESULTS.LAST_NAME2</code>.
     */
    public void setLastName2(String value) {
        set(8, value);
    }

    /**
     * Getter for <code>RESULTS.LAST_NAME2</code>.
     */
    public String getLastName2() {
        return (String) get(8);
    }

    /**
     * Setter for <code>RESULTS.COUNTRY_CODE2</code>.
     */
    public void setCountryCode2(String value) {
        set(9, value);
    }

    /**
     * Getter for <code>RESULTS.COUNTRY_CODE2</code>.
     */
    public String getCountryCode2() {
        return (String) get(9);
    }

    /**
     * Setter for <code>RESULTS.FIRST_NAME3</code>.
     */
    public void setFirstName3(String value) {
        set(10, value);
    }

    /**
     * Getter for <code>RESULTS.FIRST_NAME3</code>.
     */
    public String getFirstName3() {
        return (String) get(10);
    }

    /**
     * Setter for <code>RESULTS.LAST_NAME3</code>.
     */
    public void setLastName3(String value) {
        set(11, value);
    }

    /**
     * Getter for <code>RESULTS.LAST_NAME3</code>.
     */
    public String getLastName3() {
        return (String) get(11);
    }

    /**
     * Setter for <code>RESULTS.COUNTRY_CODE3</code>.
     */
    public void setCountryCode3(String value) {
        set(12, value);
    }

    /**
     * Getter for <code>RESULTS.COUNTRY_CODE3</code>.
     */
    public String getCountryCode3() {
        return (String) get(12);
    }

    /**
     * Setter for <code>RESULTS.FIRST_NAME4</code>.
     */
    public void setFirstName4(String value) {
        set(13, value);
    }

    /**
     * Getter for <code>RESULTS.FIRST_NAME4</code>.
     */
    public String getFirstName4() {
        return (String) get(13);
    }

    /**
     * Setter for <code>RESULTS.LAST_NAME4</code>.
     */
    public void setLastName4(String value) {
        set(14, value);
    }

    /**
     * Getter for <code>RESULTS.LAST_NAME4</code>.
     */
    public String getLastName4() {
        return (String) get(14);
    }

    /**
     * Setter for <code>RESULTS.COUNTRY_CODE4</code>.
     */
    public void setCountryCode4(String value) {
        set(15, value);
    }

    /**
     * Getter for <code>RESULTS.COUNTRY_CODE4</code>.
     */
    public String getCountryCode4() {
        return (String) get(15);
    }

    /**
     * Setter for <code>RESULTS.LAPS</code>.
     */
    public void setLaps(Integer value) {
        set(16, value);
    }

    /**
     * Getter for <code>RESULTS.LAPS</code>.
     */
    public Integer getLaps() {
        // Index 16 is the first slot after the fourth member group (13 to 15), and it is the only
        // Integer among the later columns.
        return (Integer) get(16);
    }

    /**
     * Setter for <code>RESULTS.RUNNING_TIME</code>.
     */
    public void setRunningTime(String value) {
        set(17, value);
    }

    /**
     * Getter for <code>RESULTS.RUNNING_TIME</code>.
     */
    public String getRunningTime() {
        return (String) get(17);
    }

    /**
     * Setter for <code>RESULTS.DEFICIT</code>.
     */
    public void setDeficit(String value) {
        set(18, value);
    }

    /**
     * Getter for <code>RESULTS.DEFICIT</code>.
     */
    public String getDeficit() {
        // Deficit, class deficit and the lap time columns that follow are stored as strings, so no
        // arithmetic or ordering is applied to them in this class.
        return (String) get(18);
    }

    /**
     * Setter for <code>RESULTS.CLASS_DEFICIT</code>.
     */
    public void setClassDeficit(String value) {
        set(19, value);
    }

    /**
     * Getter for <code>RESULTS.CLASS_DEFICIT</code>.
     */
    public String getClassDeficit() {
        return (String) get(19);
    }

    /**
     * Setter for <code>RESULTS.FASTEST_LAP</code>.
     */
    public void setFastestLap(String value) {
        set(20, value);
    }

    /**
     * Getter for <code>RESULTS.FASTEST_LAP</code>.
     */
    public String getFastestLap() {
        return (String) get(20);
    }

    /**
     * Setter for <code>RESULTS.LAST_LAP</code>.
     */
    public void setLastLap(String value) {
        set(21, value);
    }

    /**
     * Getter for <code>RESULTS.LAST_LAP</code>.
     */
    public String getLastLap() {
        return (String) get(21);
    }

    /**
     * Setter for <code>RESULTS.PERSONAL_BEST_LAP_FLAG</code>.
     */
    public void setPersonalBestLapFlag(String value) {
        set(22, value);
    }

    /**
     * Getter for <code>RESULTS.PERSONAL_BEST_LAP_FLAG</code>.
     */
    public String getPersonalBestLapFlag() {
        // The flag columns, here and at indices 24 and 25, are plain strings; this class does not
        // restrict their values.
        return (String) get(22);
    }

    /**
     * Setter for <code>RESULTS.AVG_LAP</code>.
     */
    public void setAvgLap(String value) {
        set(23, value);
    }

    /**
     * Getter for <code>RESULTS.AVG_LAP</code>.
     */
    public String getAvgLap() {
        return (String) get(23);
    }

    /**
     * Setter for <code>RESULTS.OUT_FLAG</code>.
     */
    public void setOutFlag(String value) {
        set(24, value);
    }

    /**
     * Getter for <code>RESULTS.OUT_FLAG</code>.
     */
    public String getOutFlag() {
        return (String) get(24);
    }

    /**
     * Setter for <code>RESULTS.FINISHED_FLAG</code>.
     */
    public void setFinishedFlag(String value) {
        set(25, value);
    }

    /**
     * Getter for <code>RESULTS.FINISHED_FLAG</code>.
     */
    public String getFinishedFlag() {
        return (String) get(25);
    }

    /**
     * Setter for <code>RESULTS.LAST_SYNC_DATE</code>.
     */
    public void setLastSyncDate(Timestamp value) {
        set(26, value);
    }

    /**
     * Getter for <code>RESULTS.LAST_SYNC_DATE</code>.
     */
    public Timestamp getLastSyncDate() {
        // Index 26 is the last slot, so the record holds 27 values, and the cast throws
        // ClassCastException if the slot holds anything other than a Timestamp.
        return (Timestamp) get(26);
    }

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Create a detached ResultsRecord
     */
    public ResultsRecord() {
        // Binding to Results.results gives the record 27 empty slots; no connection configuration
        // is attached.
        super(Results.results);
    }

    /**
     * Create a detached, initialised ResultsRecord
     */
    public ResultsRecord(Integer place, Integer team_number, String team_class, String teamname, String first_name1, String last_name1, String country_code1, String first_name2, String last_name2, String country_code2, String first_name3, String last_name3, String country_code3, String first_name4, String last_name4, String country_code4, Integer laps, String running_time, String deficit, String class_deficit, String fastest_lap, String last_lap, String personal_best_lap_flag, String avg_lap, String out_flag, String finished_flag, Timestamp last_sync_date) {
        // The parameters follow the column order exactly, and each is stored at the matching
        // index, from place at 0 to last_sync_date at 26. Adding or reordering a table column
        // requires the same change here and in the getter and setter indices. Every slot is
        // written through set and so is marked as changed, even when null.
        super(Results.results);

        set(0, place);
        set(1, team_number);
        set(2, team_class);
        set(3, teamname);
        set(4, first_name1);
        set(5, last_name1);
        set(6, country_code1);
        set(7, first_name2);
        set(8, last_name2);
        set(9, country_code2);
        set(10, first_name3);
        set(11, last_name3);
        set(12, country_code3);
        set(13, first_name4);
        set(14, last_name4);
        set(15, country_code4);
        set(16, laps);
        set(17, running_time);
        set(18, deficit);
        set(19, class_deficit);
        set(20, fastest_lap);
        set(21, last_lap);
        set(22, personal_best_lap_flag);
        set(23, avg_lap);
        set(24, out_flag);
        set(25, finished_flag);
        set(26, last_sync_date);
    }
}
