import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

/**
 * Start of MCGen: a window with the microcode menus on top
 * and the microcode tables in the centre.
 */
public class Main extends Application {

    /**
     * Format file of the u-instructions, read from the working directory
     */
    private static final String FORMAT_FILE = "format.txt";

    /**
     * The program's window, owner of its dialogs
     */
    public static Stage mainStage;

    /**
     * Launch the program
     * @param args command line arguments
     */
    public static void main(String[] args) {
        launch(args);
    }

    /**
     * Build and show the window.
     * @param stage window given by JavaFX
     */
    @Override
    public void start(Stage stage) {
        // Set first, the file menu installs its close handler on it
        mainStage = stage;

        // Without a format there is no main table, so warn and end
        if (!FileMenu.alertIfNotFound(FORMAT_FILE,
                "The format file " + FORMAT_FILE + " was not found.")) {
            Platform.exit();
            return;
        }

        // Create the tables and the menus that act on them
        MCPane pane = new MCPane(MCFormat.loadFromFile(FORMAT_FILE));
        MCMenuBar menuBar = new MCMenuBar(pane);

        // Menus on top, tables in the centre
        BorderPane root = new BorderPane();
        root.setTop(menuBar);
        root.setCenter(pane);
        stage.setScene(new Scene(root, 800, 600));
        stage.show();
    }
}
