import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.util.Pair;

/**
 * List of field names and their bit sizes as well as
 * format reading from an input file and size calculations.
 */
public class MCFormat extends ArrayList<Pair<String, Integer>> {

    /**
     * Pattern of a "<name> : <integer>" pair, as in format files and microcode rows
     */
    public static final Pattern FIELD = Pattern.compile("(\\w+)\\s*:\\s*(\\d+)");

    /**
     * Default constructor
     */
    public MCFormat() {
        super();
    }

    /**
     * Create a format from a string
     * @param text Formated as:
     *             <name> : <value>
     *             do not use # or // for comments
     */
    public MCFormat(String text) {
        // Search for format "<any name> : <any integer>"
        Matcher matcher = FIELD.matcher(text);
        while (matcher.find()) {
            // addField inserts at the front, so fields end up in reverse order. For example, "A: 3
            // B: 5" gives [B: 5, A: 3].
            addField(
                    text.substring(matcher.start(1), matcher.end(1)),
                    Integer.parseInt(
                            text.substring(matcher.start(2), matcher.end(2))
                    )
            );
        }
    }

    /**
     * Load MC format information from the file
     * @param filename File to load
     */
    public static MCFormat loadFromFile(String filename) {
        // Open file
        String text = "";
        try (BufferedReader br = new BufferedReader(
                new FileReader(filename))) {
            String line;
            while ((line=br.readLine()) != null) {
                // Trimming first lets indented comment lines be recognised. "#" or "//" later in a
                // line is kept.
                line = line.trim();
                // Ignore if a comment
                if (line.indexOf("#") == 0 || line.indexOf("//") == 0) {
                    continue;
                }
                // add contents to text
                text += line;
            }
        }
        catch (Exception e) {}

        // Return the parsed version of the document
        return new MCFormat(text);
    }

    /**
     * Add a field to the front of the Format.
     * @param name New field's name
     * @param size New field's size
     */
    public void addField(String name, int size) {
        add(0, new Pair<>(name, size));
    }

    /**
     * Check if a field with this name exists
     * @param name Name of field to check for
     * @return if it has that field
     */
    public boolean hasField(String name) {
        // Returns on the first match, so with duplicate names only the most recently added field
        // is seen.
        for (Pair<String, Integer> pair:this) {
            if (pair.getKey().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calculate the total size of the mc in bits
     * @return total bits
     */
    public int sizeBits() {
        // Sum of all field widths. For example, fields of 3 and 5 bits give 8.
        int size = 0;
        for (Pair<String, Integer> pair:this) {
            size += pair.getValue();
        }
        return size;
    }

    /**
     * Gets the size of a field
     */
    public int sizeBits(String fieldName) {
        // Find the specified field
        for (Pair<String, Integer> field:this) {
            // Unknown names give 0, the same as a zero-width field.
            if (field.getKey().equals(fieldName)) {
                // Return it's length if found
                return field.getValue();
            }
        }
        // Field not found
        return 0;
    }

    /**
     * List the format of the microcode
     * @return format string
     */
    @Override
    public String toString() {
        String format = "";
        boolean first = true;
        // Iterate over each field and value pair
        for (Pair<String, Integer> pair:this) {
            // Separators go between entries only, so there is no trailing newline.
            if (first) {
                first = false;
            }
            else {
                format += "\n";
            }
            // Make the list format "<key>: <value>"
            format += pair.getKey();
            format += ": ";
            format += pair.getValue();
        }
        // Return the format
        return format;
    }
}
