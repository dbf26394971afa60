import java.io.File;
import java.util.LinkedList;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * Generic, abstract file menu. Take care of the general
 * aspects of general file menus. Child classes should implement
 * the logic for saving and loading files.
 */
public abstract class FileMenu extends Menu {

    private MenuItem newItem;
    private MenuItem openItem;
    private MenuItem saveItem;
    private MenuItem saveAsItem;

    private File openFile;
    private Stage mainStage;
    private String programName;

    private LinkedList<FileChooser.ExtensionFilter> filters;

    /**
     * Result codes shared by every callback. FAILURE is what the "Don't Save" button returns, and
     * callers treat it like SUCCESS: only CANCEL stops the pending action.
     */
    private int SUCCESS = 0;
    private int FAILURE = 1;
    private int CANCEL = 2;

    /**
     * Settup the standard file menu components
     */
    public FileMenu() {
        super("File");
        // Create the file menu
        newItem = new MenuItem("New");
        // The callbacks' return values are dropped here. They matter only when saveOpen chains
        // saveCB and the result decides whether to go on.
        newItem.setOnAction(event -> newCB());
        openItem = new MenuItem("Open");
        openItem.setOnAction(event -> openCB());
        saveItem = new MenuItem("Save");
        saveItem.setOnAction(event -> saveCB());
        saveAsItem = new MenuItem("Save As...");
        saveAsItem.setOnAction(event -> saveAsCB());
        getItems().addAll(newItem, openItem, saveItem, saveAsItem);

        // With no open file the title reads "Untitled", and updateTitle does nothing until a stage
        // is set.
        openFile = null;
        mainStage = null;
        programName = "";
        filters = new LinkedList<>();
    }

    /**
     * Call back for new, file won't be openned
     * @return success/failure/cancel
     */
    private int newCB() {
        // Prompt user it they want to save
        if (saveOpen() == CANCEL) {
            // Cancelling the save prompt leaves the current contents and file untouched.
            return CANCEL;
        }
        // Cleared before updateTitle so the window shows "Untitled".
        openFile = null;
        reset();
        // Runs after reset so the emptied contents count as unchanged and do not trigger another
        // save prompt.
        resetChanged();
        updateTitle();
        return SUCCESS;
    }

    /**
     * Call back for open, prompt user for file name to open
     * @return success/failure/cancel
     */
    private int openCB() {
        // Prompt user to save changes if any
        if (saveOpen() == CANCEL) {
            return CANCEL;
        }
        // Fill openFile, check if cancled
        File previousFile = openFile;
        if (filePrompt("Open", 'r') == CANCEL) {
            return CANCEL;
        }
        // Loads from the file that filePrompt just stored. A failed open keeps the current contents,
        // so they stay tied to the file they came from.
        if (!open(openFile)) {
            openFile = previousFile;
            return FAILURE;
        }
        // Runs after open so the freshly loaded contents count as unchanged.
        resetChanged();
        updateTitle();
        return SUCCESS;
    }

    /**
     * Call back for save, ask the user for a save file name if needed
     * @return success/failure/cancel
     */
    private int saveCB() {
        // A document never saved has no target, so Save behaves as Save As. Its CANCEL propagates,
        // letting saveOpen abort a new, open or close.
        if (openFile == null) {
            return saveAsCB();
        }
        // A failed save keeps the changes and stops a pending new, open or close.
        if (!save(openFile)) {
            return CANCEL;
        }
        resetChanged();
        updateTitle();
        return SUCCESS;
    }

    /**
     * Call back for save as, prompt the user and save
     * @return success/failure/cancel
     */
    private int saveAsCB() {
        // Check if prompt was cancled
        File previousFile = openFile;
        if (filePrompt("Save As", 'w') == CANCEL) {
            return CANCEL;
        }
        // openFile now holds the chosen file, so later Save calls write there without prompting. A
        // failed save keeps the changes and the file they belong to, and stops a pending new, open
        // or close.
        if (!save(openFile)) {
            openFile = previousFile;
            return CANCEL;
        }
        resetChanged();
        updateTitle();
        return SUCCESS;
    }

    /**
     * Check if the changes made in the editor should be saved to a file
     * @return success/failure/cancel
     */
    private int saveOpen() {
        // With no changes there is no prompt and the caller proceeds.
        if (getChanged()) {
            int prompt = prompt(
                    "Do you want to save changes to " + openFilename(),
                    "Save", "Don't Save", "Cancel");
            // "Save" is replaced by the save result, so dismissing the Save As chooser becomes
            // CANCEL. "Don't Save" yields FAILURE and falls through to SUCCESS.
            if (prompt == SUCCESS) {
                prompt = saveCB();
            }
            if (prompt == CANCEL) {
                return CANCEL;
            }
        }
        return SUCCESS;
    }

    /**
     * Ask a yes/no/cancel question and return the choice.
     */
    private int prompt(String message, String yes, String no, String cancel) {
        // Create the dialog
        Dialog dialog = new Dialog();
        dialog.setContentText(message);

        // Add dialog buttons
        ButtonType yesType = new ButtonType(yes, ButtonBar.ButtonData.YES);
        ButtonType noType = new ButtonType(no, ButtonBar.ButtonData.NO);
        ButtonType cancelType = new ButtonType(cancel, ButtonBar.ButtonData.CANCEL_CLOSE);
        dialog.getDialogPane().getButtonTypes().addAll(yesType, noType, cancelType);

        // Present the prompt and deal with user response
        Optional result = dialog.showAndWait();
        // Closing the dialog without a button gives an empty result, treated as cancel.
        if (result.isPresent()) {
            // Buttons are matched by identity against the instances created above.
            if (result.get() == yesType) {
                return SUCCESS;
            }
            else if (result.get() == noType) {
                return FAILURE;
            }
            else {
                return CANCEL;
            }
        }
        else {
            return CANCEL;
        }
    }

    /**
     * Prompt user for a file and store it as the open file
     * @return success/failure/cancel
     */
    private int filePrompt(String title, char mode) {
        // Create the file prompt
        FileChooser fc = new FileChooser();
        fc.setTitle(title);
        // Add extension filters to prompt
        for (FileChooser.ExtensionFilter filter : filters) {
            fc.getExtensionFilters().add(filter);
        }
        // Default to the working directory
        String directory = System.getProperty("user.dir");
        fc.setInitialDirectory(new File(directory));
        // Present the prompt
        File file = null;
        // 'r' shows an open dialog and 'w' a save dialog. Any other mode shows nothing and returns
        // CANCEL. The owner window is Main.mainStage, not the stored mainStage.
        if (mode == 'r') {
            file = fc.showOpenDialog(Main.mainStage);
        }
        else if (mode == 'w'){
            file = fc.showSaveDialog(Main.mainStage);
        }
        // Store the prompt response
        if (file != null) {
            openFile = file;
            return SUCCESS;
        }
        // Prompt was canceled
        else {
            return CANCEL;
        }
    }

    /**
     * Reset the main component of your file system.
     */
    public abstract void reset();

    /**
     * Open a file and place the contents into the program.
     * @param file File to open
     * @return true if the file was read, false if it failed and the contents are unchanged
     */
    public abstract boolean open(File file);

    /**
     * Save a file.
     * @param saveFile File to save to
     * @return true if the file was written
     */
    public abstract boolean save(File saveFile);

    /**
     * Check if changes have occurred since the last open or save
     * @return changed
     */
    public abstract boolean getChanged();

    /**
     * Reset the values that check for changes
     */
    public abstract void resetChanged();

    /**
     * Just get the name of open file
     * @return name of open file
     */
    public String openFilename() {
        if (openFile != null) {
            return openFile.getName();
        }
        return "Untitled";
    }

    /**
     * Set the main stage associated with this program.
     * @param mainStage Needed to name and save window
     */
    public void setMainStage(Stage mainStage) {
        // An empty program name makes the title just the file name.
        setMainStage(mainStage, "");
    }

    /**
     * Set the main stage associated with this program and set the title to
     * <filename> - <application name>
     * @param mainStage Needed to name and save window
     * @param programName Associated program name
     */
    public void setMainStage(Stage mainStage, String programName) {
        this.mainStage = mainStage;
        this.programName = programName;
        // Set the on close request to the same behaviour as a new file
        this.mainStage.setOnCloseRequest(event -> {
            if (saveOpen() == CANCEL) {
                event.consume();
            }
        });
        // Sets the title straight away, e.g. "Untitled - MCGen".
        updateTitle();
    }

    /**
     * Update the window title
     */
    private void updateTitle() {
        if (mainStage != null) {
            if (programName.equals("")) {
                mainStage.setTitle(openFilename());
            }
            else {
                mainStage.setTitle(openFilename() + " - " + programName);
            }
        }
    }

    /**
     * Add a valid extension and its description to the list of approved extensions
     * @param description Description of type
     * @param extensions Accepted extentions (ex. *.txt)
     */
    public void addExtensionFilter(String description, String... extensions) {
        // Filters keep insertion order, which is the order the chooser lists them.
        filters.add(new FileChooser.ExtensionFilter(description, extensions));
    }


    /**
     * Check if the file exists and open an alert if it doesn't
     * @param filename File to check for
     * @param message Text to display
     * @return true if the file exists
     */
    public static boolean alertIfNotFound(String filename, String message) {
        if (new File(filename).exists()) {
            return true;
        }
        // showAndWait blocks until the warning is dismissed, so the caller sees false only
        // afterwards.
        Alert alert = new Alert(Alert.AlertType.WARNING, message);
        alert.showAndWait();
        return false;
    }

}
