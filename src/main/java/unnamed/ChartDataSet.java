/*
 * Holds a mutable list of entries for one chart series, together with a label and flags for
 * drawing values and for visibility that a renderer reads through the getters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one line or series of a chart, with its label and whether values are drawn.
 */
public class ChartDataSet<T> {
    public List<T> entries;
    public String label = "DataSet";
    public boolean drawValues = true;
    public boolean visible = true;

    public ChartDataSet() {
        this(new ArrayList<T>());
    }

    public ChartDataSet(List<T> entries) {
        // A null list becomes an empty one. A given list is stored as is, so later changes the
        // caller makes to it show in this set.
        this.entries = entries != null ? entries : new ArrayList<T>();
    }

    public ChartDataSet(List<T> entries, String label) {
        this(entries);
        this.label = label;
    }

    public List<T> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public T getEntryForIndex(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getEntryCount() - 1.
        return entries.get(index);
    }

    public boolean addEntry(T entry) {
        // A null entry is refused and reports false; removal takes out only the first equal entry.
        return entry != null && entries.add(entry);
    }

    public boolean removeEntry(T entry) {
        return entry != null && entries.remove(entry);
    }

    public void clear() {
        entries.clear();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
