/*
 * Management interface of a restartable tag buffer: callers fetch new tags per reader id and
 * confirm them, and can read or change two timing intervals and per-port power.
 */
package de.obbevo.job;

import de.obbevo.data.TagEntryMBean;

import java.util.List;

public interface TagBufferMBean extends RegisteredRestartable {
    long getTime();

    List<TagEntryMBean> getNewTags(String readerId);

    void confirmRead(String readerId);

    long getSupressSameInteval() throws Exception;

    void setSupressSameInteval(long interval) throws Exception;

    long getPeakRssiInterval() throws Exception;

    void setPeakRssiInterval(long interval) throws Exception;

    void setPortPower(int port, int power) throws Exception;

    int getPortPower(int port) throws Exception;

    String getVersion();
}
