import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests of MCGen's jobs through the window that Main builds, on the JavaFX thread.
 */
public class MCGenTest {

    /**
     * Folder for the files the tests write
     */
    @TempDir
    Path dir;

    /**
     * A step that may fail
     */
    interface Step {
        void run() throws Exception;
    }

    /**
     * Start JavaFX once for all tests
     */
    @BeforeAll
    static void startToolkit() {
        Platform.startup(() -> {});
        Platform.setImplicitExit(false);
    }

    /**
     * Run a step on the JavaFX thread and wait for it, passing on its failure
     * @param step step to run
     */
    static void onFx(Step step) throws Exception {
        FutureTask<Void> task = new FutureTask<>(() -> {
            step.run();
            return null;
        });
        Platform.runLater(task);
        task.get();
    }

    /**
     * Start the program on a new window with the shipped format.txt
     * @return the window
     */
    static Stage start() {
        Stage stage = new Stage();
        new Main().start(stage);
        return stage;
    }

    /**
     * The window's menu bar
     */
    static MCMenuBar menuBar(Stage stage) {
        return (MCMenuBar) ((BorderPane) stage.getScene().getRoot()).getTop();
    }

    /**
     * The window's tables
     */
    static MCPane pane(Stage stage) {
        return (MCPane) ((BorderPane) stage.getScene().getRoot()).getCenter();
    }

    /**
     * Commit an edit of the first row's cell, as the cell's text field does
     */
    @SuppressWarnings("unchecked")
    static void commit(MCTable table, int column, String text) {
        TableColumn<BigInteger[], String> col =
                (TableColumn<BigInteger[], String>) table.getColumns().get(column);
        Event.fireEvent(col, new TableColumn.CellEditEvent<>(
                table, new TablePosition<>(table, 0, col), TableColumn.editCommitEvent(), text));
    }

    /**
     * Once the next dialog shows, keep its text and answer it with OK
     * @param texts list the text is added to
     */
    static void answerNextAlert(List<String> texts) {
        Platform.runLater(() -> Window.getWindows().stream()
                .map(window -> (DialogPane) window.getScene().getRoot().lookup(".dialog-pane"))
                .filter(Objects::nonNull)
                .findFirst()
                .ifPresent(dialog -> {
                    texts.add(dialog.getContentText());
                    ((Button) dialog.lookupButton(ButtonType.OK)).fire();
                }));
    }

    @Test
    void startShowsMenusTabsAndFormatColumns() throws Exception {
        onFx(() -> {
            Stage stage = start();
            assertEquals("Untitled - MCGen", stage.getTitle());
            MenuBar bar = menuBar(stage);
            assertEquals(List.of("File", "Export"),
                    bar.getMenus().stream().map(Menu::getText).collect(Collectors.toList()));
            MCPane pane = pane(stage);
            assertEquals(List.of("Main", "Sequencer", "Condition"),
                    pane.getTabs().stream().map(Tab::getText).collect(Collectors.toList()));
            assertEquals(List.of("ALU", "Dest", "Source", "Next"), pane.getTable("Main").getColumns()
                    .stream().map(TableColumn::getText).collect(Collectors.toList()));
        });
    }

    @Test
    void editRefusesBadValuesAndMarksChanges() throws Exception {
        onFx(() -> {
            MCTable table = pane(start()).getTable("Main");
            assertFalse(table.getChanged());
            // Add Row appends a row of zeros
            table.getContextMenu().getItems().get(0).fire();
            assertTrue(table.getChanged());
            assertEquals("ALU: 0, Dest: 0, Source: 0, Next: 0", table.toString());
            table.resetChanged();

            // ALU has 4 bits: 15 fits, 16, a negative and a non-number are refused
            commit(table, 0, "16");
            commit(table, 0, "-1");
            commit(table, 0, "abc");
            assertFalse(table.getChanged());
            commit(table, 0, "15");
            assertTrue(table.getChanged());
            assertEquals("ALU: 15, Dest: 0, Source: 0, Next: 0", table.toString());

            // Remove Row removes nothing without a selection, then the selected row
            table.getContextMenu().getItems().get(1).fire();
            assertEquals(1, table.getItems().size());
            table.getSelectionModel().select(0);
            table.getContextMenu().getItems().get(1).fire();
            assertEquals("", table.toString());
        });
    }

    @Test
    void saveThenOpenGivesSameTables() throws Exception {
        File file = dir.resolve("test.mc").toFile();
        List<String> alerts = new ArrayList<>();
        onFx(() -> {
            Stage stage = start();
            MCPane pane = pane(stage);
            FileMenu fileMenu = (FileMenu) menuBar(stage).getMenus().get(0);
            // Unknown names are skipped and fields not named stay 0
            pane.resetTable("Main", "ALU: 12, Bogus: 3, Next: 63\n\nDest: 7");
            pane.resetTable("Sequencer", "Microstate: 45");
            fileMenu.save(file);

            fileMenu.reset();
            assertEquals("", pane.getTable("Main").toString());
            fileMenu.open(file);
            assertEquals("ALU: 12, Dest: 0, Source: 0, Next: 63\n"
                    + "ALU: 0, Dest: 7, Source: 0, Next: 0", pane.getTable("Main").toString());
            assertEquals("Microstate: 45", pane.getTable("Sequencer").toString());
            assertEquals("", pane.getTable("Condition").toString());

            // A folder cannot be written, and a header without its "]" cannot be read: each fails
            // with a message and leaves every table as it was
            answerNextAlert(alerts);
            assertFalse(fileMenu.save(dir.toFile()));
            Files.writeString(file.toPath(), "[Main]\nALU: 1\n[Sequencer\nMicrostate: 2\n");
            answerNextAlert(alerts);
            assertFalse(fileMenu.open(file));
            assertEquals("Microstate: 45", pane.getTable("Sequencer").toString());
            assertTrue(pane.getTable("Main").toString().startsWith("ALU: 12"));
        });
        assertEquals(List.of("Could not save " + dir, "Could not open " + file), alerts);
    }

    @Test
    void newEmptiesTables() throws Exception {
        onFx(() -> {
            Stage stage = start();
            MCPane pane = pane(stage);
            pane.resetTable("Main", "ALU: 12");
            pane.resetTable("Condition", "Microstate: 1");
            // File > New, with nothing unsaved so no prompt comes
            menuBar(stage).getMenus().get(0).getItems().get(0).fire();
            assertEquals("", pane.getTable("Main").toString());
            assertEquals("", pane.getTable("Condition").toString());
            assertEquals("Untitled - MCGen", stage.getTitle());
        });
    }

    @Test
    void exportWritesOneWordPerRow() throws Exception {
        File main = dir.resolve("main.dat").toFile();
        File seq = dir.resolve("seq.dat").toFile();
        File cond = dir.resolve("cond.dat").toFile();
        onFx(() -> {
            MCPane pane = pane(start());
            pane.resetTable("Main", "ALU: 12, Dest: 5, Source: 3, Next: 63\nALU: 1");
            pane.resetTable("Sequencer", "Microstate: 45\nMicrostate: 3");
            pane.getTable("Main").export(main);
            pane.getTable("Sequencer").export(seq);
            pane.getTable("Condition").export(cond);
        });
        // ALU first in the highest bits, each field in its own bits, four digits for 16 bits
        assertEquals(List.of("CAFF", "1000"), Files.readAllLines(main.toPath()));
        assertEquals(List.of("2D", "03"), Files.readAllLines(seq.toPath()));
        assertEquals(List.of(), Files.readAllLines(cond.toPath()));
    }
}
