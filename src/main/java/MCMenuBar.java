import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedHashMap;

import javafx.scene.control.Alert;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.stage.FileChooser;

/**
 * This class contains the menu items for importing or exporting
 * microcode files.
 */
public class MCMenuBar extends MenuBar {

    /**
     * MCPane to access contents
     */
    MCPane mcPane;

    /**
     * Microcode File Menu
     */
    MCFileMenu fileMenu;

    /**
     * Export menu for exporting the PROM contents of the
     * Microsequencer and the Control Store.
     */
    MCExportMenu exportMenu;

    /**
     * Menu items for the menu bar.
     */
    public MCMenuBar(MCPane pane) {

        // Assign MCPane
        mcPane = pane;

        // Create new menu items
        fileMenu = new MCFileMenu();
        exportMenu = new MCExportMenu();

        // Add the menus to the list
        getMenus().addAll(fileMenu, exportMenu);
    }

    /**
     * File menu for microcode files. Opening a file fills the tables
     * of the MCPane section by section, saving writes every table
     * under its section header.
     */
    private class MCFileMenu extends FileMenu{

        public MCFileMenu() {
            // Main.mainStage must already be set, because setMainStage installs its close handler
            // on it during construction.
            super();
            // Set the main stage and program name
            setMainStage(Main.mainStage, "MCGen");
            // Add mc file filter
            addExtensionFilter("Microcode Files", "*.mc");
        }

        @Override
        public void reset() {
            // Rebuilds every table empty with its stored format.
            mcPane.reset();
        }

        @Override
        public boolean open(File openFile) {

            // Store file path as a string
            String filename = openFile.getPath();

            // Open the file and gather each section's contents. The tables are filled only once
            // the whole file has been read, so a failed open leaves them unchanged.
            // Note the use of a try-with-resources to ensure the file is closed properly
            LinkedHashMap<String, String> sections = new LinkedHashMap<>();
            try (BufferedReader br = new BufferedReader(new FileReader(filename))) {
                String structure = "";
                String sectionName = null;
                String line;
                // Read the file one line at a time
                while ((line=br.readLine()) != null) {
                    // Headers and comments are recognised after trimming. Blank lines still reach
                    // the table text as empty lines.
                    line = line.trim();

                    // If the line contains a comment (# or //) skip it
                    if (line.indexOf("#") == 0 || line.indexOf("//") == 0) {
                        continue;
                    }

                    // Check for new tabs
                    else if (line.indexOf("[") != -1) {
                        // If there is a section add the last structure to it
                        if (sectionName != null) {
                            // A section's text is handed over only when the next header appears.
                            // The last section is flushed after the loop.
                            sections.put(sectionName, structure);
                            structure = "";
                        }
                        // Get the name between the []
                        sectionName = line.substring(line.indexOf("[") + 1, line.indexOf("]"));
                        continue;
                    }

                    // Add contents to text
                    if (sectionName != null) {
                        structure += line + "\n";
                    }
                }

                if (sectionName != null) {
                    sections.put(sectionName, structure);
                }
            }
            // A file that cannot be read, or a header without its "]", is reported and loads nothing
            catch (Exception e) {
                new Alert(Alert.AlertType.ERROR, "Could not open " + filename).showAndWait();
                return false;
            }
            // Place the contents into the tables
            sections.forEach(mcPane::resetTable);
            return true;
        }

        @Override
        public boolean save(File saveFile) {
            // Store file path as a string
            String filename = saveFile.getPath();

            // Write each table under its section header
            // Note the use of a try-with-resources to ensure the file is closed properly
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(filename))) {
                // Sections are written with the same "[name]" headers that open parses, so a saved
                // file reloads into the same tabs.
                bw.append("[Main]\n");
                bw.append(mcPane.getTable("Main") + "\n");
                bw.append("[Sequencer]\n");
                bw.append(mcPane.getTable("Sequencer") + "\n");
                bw.append("[Condition]\n");
                bw.append(mcPane.getTable("Condition") + "\n");
                bw.close();
            }
            // A file that cannot be written is reported, and the changes stay unsaved
            catch (Exception e) {
                new Alert(Alert.AlertType.ERROR, "Could not save " + filename).showAndWait();
                return false;
            }
            return true;
        }

        @Override
        public boolean getChanged() {
            return mcPane.getChanged();
        }

        @Override
        public void resetChanged() {
            mcPane.resetChanged();
        }
    }

    /**
     * Microcode export menu, allow writing contents to PROM formats.
     */
    private class MCExportMenu extends Menu {

        /**
         * MenuItem for exporting the main PROM
         */
        private MenuItem mcItem;

        /**
         * MenuItem for exporting the microsequencer PROM
         */
        private MenuItem seqItem;

        /**
         * MenuItem for exporting the condition code PROM
         */
        private MenuItem condItem;

        /**
         * Create the export menu items and add them
         */
        public MCExportMenu() {
            super("Export");
            // The second argument is the table key, not the label.
            mcItem = new ExportItem("Export Main ROM", "Main");
            seqItem = new ExportItem("Export Sequencer ROM", "Sequencer");
            condItem = new ExportItem("Export Condition ROM", "Condition");

            getItems().addAll(mcItem, seqItem, condItem);
        }

        /**
         * Specific implementation of export, each item has a different
         * exportable that is retrieved on click. Call backs for these
         * functions are built into each class.
         */
        private class ExportItem extends MenuItem {

            String text;
            String name;

            public ExportItem(String text, String table) {
                super(text);
                this.text = text;
                name = table;

                setOnAction(event -> exportCB());
            }

            public Exportable getExportable() {
                // The table is looked up at click time, so the one exported is the current table
                // after any open or new has replaced it.
                return mcPane.getTable(name);
            }

            private void exportCB() {
                // Create the file prompt
                FileChooser fc = new FileChooser();
                fc.setTitle(text);
                fc.getExtensionFilters().add(
                        new FileChooser.ExtensionFilter("ROM Contents", "*.dat"));
                // Default to the working directory
                String directory = System.getProperty("user.dir");
                fc.setInitialDirectory(new File(directory));

                // Present the prompt
                File file = fc.showSaveDialog(Main.mainStage);
                // Export to the chosen file
                if (file != null) {
                    getExportable().export(file);
                }
            }
        }
    }
}
