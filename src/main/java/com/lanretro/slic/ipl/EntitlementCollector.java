/*
 * Gathers the serial numbers found in response elements, keeping only those in the input set the
 * collector was made with. Collectors can be merged to join the results of several responses into
 * one set. With the no-argument constructor the input is empty, so collect never adds anything.
 */
package com.lanretro.slic.ipl;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.NodeList;

/**
 * Collects the unmatched serial numbers of responses: those among the serial
 * numbers that were asked for.
 */
public class EntitlementCollector {

    private final Set<String> input;
    private final Set<String> results = new HashSet<String>();

    public EntitlementCollector() {
        this(new HashSet<String>());
    }

    public EntitlementCollector(Set<String> input) {
        this.input = input;
    }

    /**
     * Adds the serial number held by each of the given elements, if it was asked for.
     */
    public void collect(NodeList nodes) {
        for (int i = 0; i < nodes.getLength(); i++) {
            // Trimmed before lookup, so whitespace around the number in the XML, as in " SN-1 ",
            // still matches "SN-1".
            String serialNumber = nodes.item(i).getTextContent().trim();
            if (input.contains(serialNumber)) {
                results.add(serialNumber);
            }
        }
    }

    /**
     * Adds the results of another collector to these.
     */
    public void merge(EntitlementCollector other) {
        // Only the other collector's results are taken, not its input set; duplicates collapse in
        // the set.
        results.addAll(other.results);
    }

    /**
     * Returns the unmatched serial numbers collected.
     */
    public Set<String> getResults() {
        // The live set is returned, so changes made by a caller alter this collector's results.
        return results;
    }
}
