import java.util.HashMap;
import java.util.Map;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

/**
 * The MCPane handles the contents of the MCTables.
 */
public class MCPane extends TabPane {

    /**
     * The u-instruction format
     */
    private MCFormat format;

    /**
     * The microsequencer instruction format
     */
    private MCFormat seqFormat;

    /**
     * Display u-instructions
     */
    private Tab mainTab;

    /**
     * The u-instruction table
     */
    private MCTable main;

    /**
     * Display sequencer instructions
     */
    private Tab seqTab;

    /**
     * Sequencer instruction table
     */
    private MCTable seq;

    /**
     * Store tables to generate from
     */
    private HashMap<String, MCFormat> formats;

    /**
     * Store generated tabs
     */
    private HashMap<String, Tab> tabs;

    /**
     * Store tables to display
     */
    private HashMap<String, MCTable> tables;

    /**
     * Create the tab for the microcode.
     * @param format u-instruction format
     */
    public MCPane(MCFormat format) {
        // Disable tab closing
        setTabClosingPolicy(TabClosingPolicy.UNAVAILABLE);

        formats = new HashMap<>();
        tabs = new HashMap<>();
        tables = new HashMap<>();

        // Load default tables
        addTable("Main", format);
        // The sequencer and condition tables share a single six-bit field named Microstate. Tabs
        // appear in the order added.
        addTable("Sequencer", new MCFormat("Microstate: 6"));
        addTable("Condition", new MCFormat("Microstate: 6"));
    }

    /**
     * Add another table to the pane in a new tab.
     * @param name name of the new table
     * @param format format of the new table
     */
    public void addTable(String name, MCFormat format) {
        // Format and tab must be stored before resetTable, which silently returns if either lookup
        // fails. Reusing a name replaces both but adds a second tab.
        formats.put(name, format);
        Tab tab = new Tab();
        tabs.put(name, tab);
        tab.setText(name);
        resetTable(name);

        getTabs().add(tab);
    }

    /**
     * Get a table from the pane.
     * @param name name of the table to retrieve
     * @return table
     */
    public MCTable getTable(String name) {
        if (tables.containsKey(name)) {
            return tables.get(name);
        }
        // Unknown names give null.
        return null;
    }

    /**
     * Reset a table using the format it had in the past
     * @param name table name
     */
    public void resetTable(String name) {
        resetTable(name, null);
    }

    /**
     * Use the format this table had in the past to reset
     * the table.
     * @param name name of the table
     * @param text optional text to fill the table with
     */
    public void resetTable(String name, String text) {
        Tab tab = tabs.getOrDefault(name, null);
        if (tab == null) {
            return;
        }
        MCFormat tableFormat = formats.getOrDefault(name, null);
        // Unknown names leave everything unchanged.
        if (tableFormat == null) {
            return;
        }

        // Create the new table
        MCTable table;
        if (text != null) {
            table = MCTable.loadFromString(tableFormat, text);
        }
        else {
            table = new MCTable(tableFormat);
        }
        // Each reset builds a new table and replaces the old one in the map and the tab.
        // References held elsewhere keep the old table.
        tables.put(name, table);
        tab.setContent(table);
    }

    /**
     * Reset all of the tables
     */
    public void reset() {
        for (Map.Entry<String, MCTable> entry : tables.entrySet()) {
            // Putting an existing key does not change the map's structure, so replacing tables
            // while iterating is allowed.
            resetTable(entry.getKey());
        }
    }

    public boolean getChanged() {
        for (Map.Entry<String, MCTable> entry : tables.entrySet()) {
            // Any changed table marks the whole document as changed.
            if (entry.getValue().getChanged()) {
                return true;
            }
        }
        return false;
    }

    public void resetChanged() {
        for (Map.Entry<String, MCTable> entry : tables.entrySet()) {
            entry.getValue().resetChanged();
        }
    }
}
