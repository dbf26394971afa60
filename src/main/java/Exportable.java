import java.io.File;

/**
 * Contents that can be written to a file in an export format.
 */
public interface Exportable {

    /**
     * Write the contents to a file.
     * @param file File to write to
     */
    void export(File file);
}
