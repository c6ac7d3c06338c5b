/*
 * Mutable holder for one tag reading: transponder number, time, signal strength and antenna.
 * Setters fill it, while the interface exposes only the getters.
 */
package de.obbevo.data;

public class TagEntry implements TagEntryMBean {

    /**
     * Fixed serialization version id, needed because the interface extends Serializable.
     */
    private static final long serialVersionUID = 20190330001L;

    private String transponderNumber;

    private long time;

    /**
     * Boxed Double, so it stays null until a value is set.
     */
    private Double rssi;

    private short antenna;

    public void setTransponderNumber(String transponderNumber) {
        this.transponderNumber = transponderNumber;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setRssi(Double rssi) {
        this.rssi = rssi;
    }

    public void setAntenna(short antenna) {
        this.antenna = antenna;
    }

    @Override
    public String getTransponderNumber() {
        return transponderNumber;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public Double getRssi() {
        return rssi;
    }

    @Override
    public short getAntenna() {
        return antenna;
    }
}
