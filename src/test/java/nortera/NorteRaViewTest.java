/*
 * Launches the program once for the whole class. If nothing answers on local port 80, it first
 * starts the script in stubs/ and waits for it to listen. Before each test it clears the
 * preference node and selects the first tab. The tests find components by name on the event thread
 * and check the results by polling: a translation or list load is done once the application's task
 * service holds no tasks, and a modal dialog is found by its title among the windows showing. Play
 * and save commands write into a temporary directory, so their effect shows as files there.
 */
package nortera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.application.Application;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the main window as NorteRaApp builds and shows it, under a display, against the
 * stand-in web server of stubs/ (the JVM resolves the broadcaster's hosts through stubs/hosts).
 */
public class NorteRaViewTest {

    /**
     * Stays null when a server already answered, so the teardown stops only a server this class
     * started.
     */
    private static Process webServer;
    private static JFrame frame;
    private static Preferences prefs = Preferences.userRoot().node("NorteRa");
    /**
     * The play and save commands create files here whose names show the arguments they received.
     */
    private static File work;

    @BeforeClass
    public static void startProgram() throws Exception {
        if (!serving()) {
            // The script's error output goes to target/webserver.log.
            webServer = new ProcessBuilder("sh", "stubs/webserver.sh").redirectError(new File("target/webserver.log")).start();
            waitFor(() -> serving());
        }
        work = Files.createTempDirectory("nortera").toFile();
        NorteRaApp.launch(NorteRaApp.class, new String[0]);
        // The empty task runs only after the work already queued on the event thread, so the main
        // frame read next has been set up.
        SwingUtilities.invokeAndWait(() -> { });
        frame = NorteRaApp.getApplication().getMainFrame();
        waitFor(() -> frame.isShowing());
    }

    @AfterClass
    public static void stopWebServer() {
        if (webServer != null)
            webServer.destroy();
    }

    @Before
    public void firstTabAndNoCommands() throws Exception {
        // Removing every key leaves no play or save command and makes the file-dialog flag read
        // false, whatever an earlier test stored.
        prefs.clear();
        onEdt(() -> ((JTabbedPane) find("jTabbedPane1")).setSelectedIndex(0));
    }

    @Test
    public void startShowsWindowWithEveryText() throws Exception {
        assertEquals("NorteRa", frame.getTitle());
        JTabbedPane tabs = (JTabbedPane) find("jTabbedPane1");
        assertEquals("Video page", tabs.getTitleAt(0));
        assertEquals("Live streams", tabs.getTitleAt(1));
        assertEquals("File", ((JMenu) find("fileMenu")).getText());
        assertEquals("Help", ((JMenu) find("helpMenu")).getText());
        assertEquals("Translate", ((AbstractButton) find("translateButton")).getText());
        assertEquals("Preferences...", ((AbstractButton) find("jMenuItem1")).getText());
        assertFalse(((JTextComponent) find("jTextArea1")).getText().isEmpty());
        assertNotNull(((JLabel) find("statusAnimationLabel")).getIcon());
    }

    @Test
    public void pasteReplacesPageAddress() throws Exception {
        // The clipboard holds the address before Paste is pressed, and the field's old text must
        // be replaced, not appended to.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("http://www.rai.it/video/mms.html"), null);
        setText("raiUrl", "old text");
        click("pasteButton");
        assertEquals("http://www.rai.it/video/mms.html", text("raiUrl"));
    }

    @Test
    public void translateFollowsVideoUrlToItsAsxReference() throws Exception {
        assertEquals("mms://www.rai.it/video/clip.wmv?auth=7d1e05", translatePage("asx.html"));
        assertEquals("Url correctly translated", text("statusMessageLabel"));
    }

    @Test
    public void translateTakesEachPageForm() throws Exception {
        // An mms:// videoURL is the stream itself; the PARAM form is a path on www.rai.it.
        assertEquals("mms://www.rai.it/video/news.wmv", translatePage("mms.html"));
        assertEquals("mms://www.rai.it/video/clip.wmv?auth=7d1e05", translatePage("param.html"));
        // A page with no video address gives an empty field and an error message beginning with
        // "Error 1".
        assertEquals("", translatePage("none.html"));
        assertTrue(text("statusMessageLabel").startsWith("Error 1"));
        // An HTTP error answer ends the task with no address and its message.
        assertEquals("", translatePage("missing.html"));
        // The message is built from the HTTP code and its status text; for 404 that gives "Error "
        // + 404 + ": " + "Not Found".
        assertEquals("Error 404: Not Found", text("statusMessageLabel"));
    }

    @Test
    public void copyPutsStreamOnClipboardAndAuthAddressOnlyOnce() throws Exception {
        setText("streamUrlTextArea", "mms://www.rai.it/video/news.wmv");
        click("jButton1");
        assertEquals("mms://www.rai.it/video/news.wmv", clipboard());
        assertEquals("mms://www.rai.it/video/news.wmv", text("streamUrlTextArea"));
        setText("streamUrlTextArea", "mms://www.rai.it/video/clip.wmv?auth=1");
        click("jButton1");
        assertEquals("mms://www.rai.it/video/clip.wmv?auth=1", clipboard());
        // After copying an address that carries an auth query, the field is emptied, so such an
        // address can be copied only once; the plain address above stays in the field.
        assertEquals("", text("streamUrlTextArea"));
    }

    @Test
    public void playRunsThePlayCommandOnTheAddress() throws Exception {
        prefs.put("PLAY_CMD_LINE", "mkdir -p " + work + "/%u");
        setText("streamUrlTextArea", "mms://www.rai.it/video/news.wmv");
        click("jButton2");
        waitFor(() -> new File(work, "mms:/www.rai.it/video/news.wmv").isDirectory());
    }

    @Test
    public void saveRunsTheSaveCommandWithFileName() throws Exception {
        // %f takes the address's last segment without its query: "clip.wmv?auth=1" gives
        // "clip.wmv", so touch creates work/clip.wmv.
        prefs.put("SAVE_CMD_LINE", "touch " + work + "/%f");
        // The file name is the address's last segment, without its query.
        setText("streamUrlTextArea", "mms://www.rai.it/video/clip.wmv?auth=1");
        click("jButton6");
        waitFor(() -> new File(work, "clip.wmv").exists());
        setText("streamUrlTextArea", "mms://www.rai.it/video/news.wmv");
        click("jButton6");
        waitFor(() -> new File(work, "news.wmv").exists());
        // With the save dialog on, the file chosen there is the name.
        prefs.putBoolean("SHOW_FILE_DIALOG", true);
        // With the dialog on, %f is the whole path chosen in the chooser, so the command carries
        // no directory of its own.
        prefs.put("SAVE_CMD_LINE", "touch %f");
        clickLater("jButton6");
        // Matching by class finds the chooser inside the dialog titled "Save".
        JFileChooser chooser = (JFileChooser) find(dialog("Save"), JFileChooser.class);
        onEdt(() -> {
            chooser.setSelectedFile(new File(work, "chosen.wmv"));
            chooser.approveSelection();
        });
        waitFor(() -> new File(work, "chosen.wmv").exists());
    }

    @Test
    public void playAndSaveWithNoCommandAskForOne() throws Exception {
        for (String button : new String[] {"jButton2", "jButton6"}) {
            setText("streamUrlTextArea", "mms://www.rai.it/video/news.wmv");
            clickLater(button);
            // With no command stored, each button opens a dialog titled "Message"; disposing it
            // lets the next button be tried.
            Dialog message = dialog("Message");
            onEdt(() -> message.dispose());
        }
    }

    @Test
    public void preferencesShowAndStoreOnlyOnOk() throws Exception {
        prefs.put("PLAY_CMD_LINE", "player %u");
        clickLater("jMenuItem1");
        Dialog dialog = dialog("Preferences");
        assertEquals("player %u", ((JTextComponent) find(dialog, "playCmdField")).getText());
        onEdt(() -> ((JTextComponent) find(dialog, "playCmdField")).setText("other %u"));
        onEdt(() -> ((AbstractButton) find(dialog, "cancelButton")).doClick());
        // Cancel wrote nothing, so the value set before the dialog opened is still stored.
        assertEquals("player %u", prefs.get("PLAY_CMD_LINE", ""));

        clickLater("jMenuItem1");
        Dialog again = dialog("Preferences");
        onEdt(() -> {
            ((JTextComponent) find(again, "playCmdField")).setText("other %u");
            ((JTextComponent) find(again, "saveCmdField")).setText("saver %u %f");
            ((JCheckBox) find(again, "showFileDialogCheckBox")).setSelected(true);
            ((AbstractButton) find(again, "okButton")).doClick();
        });
        assertEquals("other %u", prefs.get("PLAY_CMD_LINE", ""));
        assertEquals("saver %u %f", prefs.get("SAVE_CMD_LINE", ""));
        assertTrue(prefs.getBoolean("SHOW_FILE_DIALOG", false));
    }

    @Test
    public void listLiveStreamsFillsTheTree() throws Exception {
        // The tree is emptied first, so the model returned comes from this load.
        TreeModel model = listLiveStreams();
        assertEquals("List loaded", text("statusMessageLabel"));
        Object root = model.getRoot();
        // The list holds two groups; the first holds two streams.
        assertEquals(2, model.getChildCount(root));
        Object tv = model.getChild(root, 0);
        assertEquals("TV", tv.toString());
        assertEquals("Rai Uno", model.getChild(tv, 0).toString());
        assertEquals("Rai Due", model.getChild(tv, 1).toString());
        assertEquals("Radio", model.getChild(root, 1).toString());
        // A list cut short fails to parse: an error, and the tree keeps the list it had.
        File list = new File("stubs/www/dl/RaiTV/videoWall/PublishingBlock-5566288c-3d21-48dc-b3e2-af7fbe3b2af8.xml");
        byte[] whole = Files.readAllBytes(list.toPath());
        try {
            // Only the first 200 bytes are kept, so the document cannot be parsed to its end.
            Files.write(list.toPath(), java.util.Arrays.copyOf(whole, 200));
            clickAndWaitForTask("jButton5");
        } finally {
            // In finally, so the whole list is written back even if the click or the wait fails,
            // and later tests load it complete.
            Files.write(list.toPath(), whole);
        }
        assertEquals("Error getting live stream list", text("statusMessageLabel"));
        // The very same model object, so the failed load did not replace it.
        assertEquals(model, ((JTree) find("liveStreamTree")).getModel());
    }

    @Test
    public void pickingAStreamShowsItAndEnablesItsButtons() throws Exception {
        TreeModel model = listLiveStreams();
        Object tv = model.getChild(model.getRoot(), 0);
        // An address to translate, with a logo: only Translate is enabled.
        pick(model.getRoot(), tv, model.getChild(tv, 0));
        assertNotNull(((JLabel) find("liveStreamLogoLabel")).getIcon());
        assertEquals("http://www.rai.tv/live/raiuno.asx", text("liveStreamUrlText"));
        assertTrue(find("jButton3").isEnabled());
        assertFalse(find("jButton4").isEnabled() || find("jButton7").isEnabled() || find("jButton8").isEnabled());
        // An mms:// address, with no logo: the hint, and Copy, Play and Save enabled.
        pick(model.getRoot(), tv, model.getChild(tv, 1));
        assertNull(((JLabel) find("liveStreamLogoLabel")).getIcon());
        assertTrue(text("liveStreamLogoLabel").contains("Select a live stream"));
        assertEquals("mms://www.rai.tv/live/raidue", text("liveStreamUrlText"));
        assertFalse(find("jButton3").isEnabled());
        assertTrue(find("jButton4").isEnabled() && find("jButton7").isEnabled() && find("jButton8").isEnabled());
        // A group clears the panel.
        pick(model.getRoot(), tv);
        assertEquals("", text("liveStreamUrlText"));
        assertFalse(find("jButton3").isEnabled());
    }

    @Test
    public void translateLiveStreamGivesItsReference() throws Exception {
        TreeModel model = listLiveStreams();
        Object tv = model.getChild(model.getRoot(), 0);
        pick(model.getRoot(), tv, model.getChild(tv, 0));
        clickAndWaitForTask("jButton3");
        assertEquals("mms://www.rai.tv/live/raiuno.wmv?auth=4f2a9c", text("liveStreamUrlText"));
        assertFalse(find("jButton3").isEnabled());
        assertTrue(find("jButton4").isEnabled() && find("jButton7").isEnabled() && find("jButton8").isEnabled());
    }

    @Test
    public void switchingTabsClearsTheFieldsShown() throws Exception {
        setText("raiUrl", "http://www.rai.it/video/asx.html");
        setText("streamUrlTextArea", "mms://www.rai.it/video/news.wmv");
        setText("liveStreamUrlText", "http://www.rai.tv/live/raiuno.asx");
        onEdt(() -> ((JTabbedPane) find("jTabbedPane1")).setSelectedIndex(1));
        assertEquals("", text("liveStreamUrlText"));
        assertFalse(find("jButton3").isEnabled());
        assertTrue(find("jButton4").isEnabled());
        onEdt(() -> ((JTabbedPane) find("jTabbedPane1")).setSelectedIndex(0));
        assertEquals("", text("raiUrl"));
        assertEquals("", text("streamUrlTextArea"));
    }

    @Test
    public void aboutBoxShowsTheApplicationResources() throws Exception {
        clickLater("aboutMenuItem");
        // The dialog's title, like its other texts, comes from the resources.
        Dialog about = dialog("About: NorteRa 1.0");
        StringBuilder texts = new StringBuilder();
        for (Component label : all(about))
            if (label instanceof JLabel)
                texts.append(((JLabel) label).getText()).append('\n');
        assertTrue(texts.toString().contains("The NorteRa developers"));
        assertTrue(texts.toString().contains("http://www.project-help.example/app"));
        assertTrue(texts.toString().contains("Rai live stream"));
        onEdt(() -> ((AbstractButton) find(about, "closeButton")).doClick());
        // Close disposes the dialog, so it no longer shows.
        assertFalse(about.isShowing());
    }

    /**
     * Exit ends the program: a second JVM starts it, chooses File, Exit, and must end.
     */
    @Test
    public void exitEndsTheProgram() throws Exception {
        // Starts this class's main in a new JVM with the same class path, and that JVM's output
        // goes to this one's.
        Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), NorteRaViewTest.class.getName()).inheritIO().start();
        // waitFor returns false if the program is still running after 60 seconds; an exit value of
        // 0 is also required.
        assertTrue(program.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, program.exitValue());
    }

    /**
     * Starts the program the same way the class setup does, then chooses File, Exit without
     * waiting, so the JVM can end while main returns.
     */
    public static void main(String[] args) throws Exception {
        NorteRaApp.main(args);
        SwingUtilities.invokeAndWait(() -> { });
        frame = NorteRaApp.getApplication().getMainFrame();
        waitFor(() -> frame.isShowing());
        clickLater("exitMenuItem");
    }

    /**
     * A connection that opens means something listens on port 80; try-with-resources closes it at
     * once.
     */
    private static boolean serving() {
        try (Socket socket = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private String translatePage(String page) throws Exception {
        setText("raiUrl", "http://www.rai.it/video/" + page);
        clickAndWaitForTask("translateButton");
        return text("streamUrlTextArea");
    }

    private TreeModel listLiveStreams() throws Exception {
        onEdt(() -> ((JTabbedPane) find("jTabbedPane1")).setSelectedIndex(1));
        // The model is set to null first, so the model read after the task is the one this load
        // produced and not one left from an earlier test.
        onEdt(() -> ((JTree) find("liveStreamTree")).setModel(null));
        clickAndWaitForTask("jButton5");
        return ((JTree) find("liveStreamTree")).getModel();
    }

    private void pick(Object... path) throws Exception {
        // The path lists the nodes from the root down to the one to select.
        onEdt(() -> ((JTree) find("liveStreamTree")).setSelectionPath(new TreePath(path)));
    }

    private static String clipboard() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    private static void setText(String name, String text) throws Exception {
        onEdt(() -> ((JTextComponent) find(name)).setText(text));
    }

    private static String text(String name) {
        Component c = find(name);
        // Labels and text components both show text, but through different classes, so each is
        // read through its own type.
        return (c instanceof JLabel) ? ((JLabel) c).getText() : ((JTextComponent) c).getText();
    }

    private static void click(String name) throws Exception {
        onEdt(() -> ((AbstractButton) find(name)).doClick());
    }

    private static void clickAndWaitForTask(String name) throws Exception {
        click(name);
        // The wait ends once the task service lists no tasks, which also covers a task that ended
        // in error.
        waitFor(() -> NorteRaApp.getApplication().getContext().getTaskService().getTasks().isEmpty());
    }

    /** Clicks without waiting, for a button that opens a modal dialog. */
    private static void clickLater(String name) {
        // invokeAndWait would not return while a modal dialog opened by the click stays open,
        // since showing such a dialog blocks until it closes.
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(name)).doClick());
    }

    private static Dialog dialog(String title) throws Exception {
        // A one-element array carries the result out of the lambda, which can only capture
        // effectively final locals.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            // If several showing dialogs share the title, the last one in getWindows is kept.
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
                    found[0] = (Dialog) w;
            return found[0] != null;
        });
        return found[0];
    }

    private static Component find(String name) {
        return find(frame, name);
    }

    /**
     * Returns the first component, in depth-first order, whose name equals the string or whose
     * exact class equals the class given; if none matches, it fails with an AssertionError.
     */
    private static Component find(Container root, Object nameOrClass) {
        for (Component c : all(root))
            if (nameOrClass.equals(c.getName()) || nameOrClass.equals(c.getClass()))
                return c;
        throw new AssertionError("no component " + nameOrClass);
    }

    private static java.util.List<Component> all(Container root) {
        java.util.List<Component> list = new java.util.ArrayList<>();
        // A JMenu keeps its items in a popup menu that getComponents does not return, so
        // getMenuComponents is used to reach items such as jMenuItem1 and exitMenuItem.
        for (Component c : (root instanceof JMenu) ? ((JMenu) root).getMenuComponents() : root.getComponents()) {
            list.add(c);
            if (c instanceof Container)
                list.addAll(all((Container) c));
        }
        return list;
    }

    private static void onEdt(Runnable r) throws Exception {
        // Blocks until r has run on the event thread, so a check made right after sees its
        // effects.
        SwingUtilities.invokeAndWait(r);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each 50 ms sleep, so a condition that is already true
        // returns at once; 200 tries allow about 10 seconds.
        for (int i = 0; i < 200; i++) {
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
