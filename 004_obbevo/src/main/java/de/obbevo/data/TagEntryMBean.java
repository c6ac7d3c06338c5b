/*
 * Read-only, serializable view of one tag reading, with no setters.
 */
package de.obbevo.data;

import java.io.Serializable;

public interface TagEntryMBean extends Serializable {
    String getTransponderNumber();

    long getTime();

    Double getRssi();

    short getAntenna();
}
