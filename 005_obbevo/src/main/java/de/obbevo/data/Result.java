/*
 * Holds a query result as a header map plus lists of line and team-class row maps, each with every
 * key lowercased. Setters store fresh HashMap and ArrayList structures built by the two private
 * helpers, so later key changes in the caller's maps do not show here. Getters return those stored
 * collections directly. Lookups must use lowercase keys.
 */
package de.obbevo.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Result stores the Query-Result in a java-friendly way.
 */
public class Result {

    private Map<String, Object> header;
    private List<Map<String, Object>> teamClasses;
    private List<Map<String, Object>> lines;

    // All keys of the result are stored in lowercase

    public void setHeader(final Map<String, Object> map) {
        header = mapKeysToLowerCase(map);
    }

    public Map<String, Object> getHeader() {
        return header;
    }

    public void setLines(List<Map<String, Object>> listOfMaps) {
        lines = allKeysToLowerCase(listOfMaps);
    }

    public List<Map<String, Object>> getLines() {
        return lines;
    }

    public void setTeamClasses(List<Map<String, Object>> listOfMaps) {
        teamClasses = allKeysToLowerCase(listOfMaps);
    }

    public List<Map<String, Object>> getTeamClasses() {
        return teamClasses;
    }

    private List<Map<String, Object>> allKeysToLowerCase(final List<Map<String, Object>> list) {
        final List<Map<String, Object>> returnList = new ArrayList<>();
        for (final Map<String, Object> listLine : list) returnList.add(mapKeysToLowerCase(listLine));
        return returnList;
    }

    /**
     * Keys that differ only in case, e.g. "Name" and "NAME", collapse into one "name" entry, and
     * the value the input map yields last wins.
     */
    private Map<String, Object> mapKeysToLowerCase(final Map<String, Object> map) {
        final Map<String, Object> returnMap = new HashMap<>();
        for (final Map.Entry<String, Object> entry : map.entrySet())
            returnMap.put(entry.getKey().toLowerCase(), entry.getValue());
        return returnMap;
    }
}
