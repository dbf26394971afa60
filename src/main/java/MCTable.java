import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.StringJoiner;
import java.util.regex.Matcher;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.util.Pair;

/**
 * Table of microcode rows with one column per field of its format.
 * Each row holds a non-negative whole number for every field and
 * is one word of the exported ROM contents.
 */
public class MCTable extends TableView<BigInteger[]> implements Exportable {

    /**
     * Fields of the table, a row's value i belongs to field i
     */
    private MCFormat format;

    /**
     * If rows or values changed since creation or the last resetChanged
     */
    private boolean changed;

    /**
     * Create an empty table with a column for each field.
     * @param format fields of the table
     */
    public MCTable(MCFormat format) {
        this.format = format;
        changed = false;
        setEditable(true);

        // Columns in the format file's order, which MCFormat keeps reversed
        for (int i = format.size() - 1; i >= 0; i--) {
            int index = i;
            String name = format.get(i).getKey();
            TableColumn<BigInteger[], String> column = new TableColumn<>(name);
            column.setCellValueFactory(
                    cell -> new SimpleStringProperty(cell.getValue()[index].toString()));
            column.setCellFactory(TextFieldTableCell.forTableColumn());
            column.setOnEditCommit(event -> {
                String text = event.getNewValue();
                // Accept only a non-negative decimal whole number that fits in the field's bits
                if (text.matches("\\d+")
                        && new BigInteger(text).bitLength() <= format.sizeBits(name)) {
                    event.getRowValue()[index] = new BigInteger(text);
                    changed = true;
                }
                // Redraw, so a refused value shows the one kept
                refresh();
            });
            getColumns().add(column);
        }

        // Context menu to add and remove rows
        MenuItem addItem = new MenuItem("Add Row");
        addItem.setOnAction(event -> {
            getItems().add(zeroRow());
            changed = true;
        });
        MenuItem removeItem = new MenuItem("Remove Row");
        removeItem.setOnAction(event -> {
            int selected = getSelectionModel().getSelectedIndex();
            // With no row selected nothing is removed
            if (selected >= 0) {
                getItems().remove(selected);
                changed = true;
            }
        });
        setContextMenu(new ContextMenu(addItem, removeItem));
    }

    /**
     * Create a table filled from text, one row a line
     * @param format fields of the table
     * @param text lines of "<name>: <value>" pairs, as toString writes them
     * @return the filled table
     */
    public static MCTable loadFromString(MCFormat format, String text) {
        MCTable table = new MCTable(format);
        for (String line : text.split("\n")) {
            // Blank lines hold no row
            if (line.isBlank()) {
                continue;
            }
            // Fields the line does not name stay 0
            BigInteger[] row = table.zeroRow();
            // Search for format "<any name> : <any integer>"
            Matcher matcher = MCFormat.FIELD.matcher(line);
            while (matcher.find()) {
                String name = matcher.group(1);
                // Names the format lacks are skipped, a known name fills the field hasField finds
                if (format.hasField(name)) {
                    int index = format.indexOf(new Pair<>(name, format.sizeBits(name)));
                    row[index] = new BigInteger(matcher.group(2));
                }
            }
            table.getItems().add(row);
        }
        return table;
    }

    /**
     * Make a row with every field 0
     * @return new row
     */
    private BigInteger[] zeroRow() {
        BigInteger[] row = new BigInteger[format.size()];
        Arrays.fill(row, BigInteger.ZERO);
        return row;
    }

    /**
     * Check if changes have occurred since creation or the last resetChanged
     * @return changed
     */
    public boolean getChanged() {
        return changed;
    }

    /**
     * Count the table as unchanged
     */
    public void resetChanged() {
        changed = false;
    }

    /**
     * Write each row as one hexadecimal ROM word, the row's index being its address
     * @param file File to write to
     */
    @Override
    public void export(File file) {
        // Enough digits for every bit of a word
        int digits = (format.sizeBits() + 3) / 4;
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
            for (BigInteger[] row : getItems()) {
                // Pack the fields, the first in the format file ending in the highest bits
                BigInteger word = BigInteger.ZERO;
                for (int i = format.size() - 1; i >= 0; i--) {
                    word = word.shiftLeft(format.get(i).getValue()).or(row[i]);
                }
                bw.append(String.format("%0" + digits + "X", word) + "\n");
            }
        }
        // Ignore any exceptions that occur
        catch (Exception e) {}
    }

    /**
     * List the rows, one a line, as "<name>: <value>" pairs in column order
     * @return rows with no trailing newline
     */
    @Override
    public String toString() {
        StringJoiner lines = new StringJoiner("\n");
        for (BigInteger[] row : getItems()) {
            StringJoiner fields = new StringJoiner(", ");
            for (int i = format.size() - 1; i >= 0; i--) {
                fields.add(format.get(i).getKey() + ": " + row[i]);
            }
            lines.add(fields.toString());
        }
        return lines.toString();
    }
}
