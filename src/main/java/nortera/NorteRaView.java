/*
 * Builds the main window of a two-tab desktop application: the first tab turns a web page address
 * into a direct stream address, and the second downloads a list of live streams, shows it as a
 * tree and resolves the selected entry. Network work runs in Swing Application Framework tasks.
 * Their doInBackground fetches pages with Commons HttpClient and scans them with regular
 * expressions or a SAX parser, and their succeeded writes the result into text areas on the event
 * thread. Two linked boolean properties, streamUrlToTranslate and streamUrlTranslated, decide
 * which actions are enabled. The copy, play and save actions read the URL from the selected tab,
 * and play and save insert it into command lines kept in user preferences.
 */
package nortera;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;
import org.jdesktop.application.TaskMonitor;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * NorteRaView.java
 * This is Rai Translator view; it manages interfaces and Background task.
 */
public class NorteRaView extends FrameView implements ClipboardOwner{

    /**
     * User preference node that play and save read for PLAY_CMD_LINE, SAVE_CMD_LINE and
     * SHOW_FILE_DIALOG. It is assigned once in the constructor, so those actions must not run
     * before construction ends.
     */
    private Preferences prefs;

    public NorteRaView(SingleFrameApplication app) {
        super(app);

        // Components must exist before anything below runs, because the timers and the task
        // listener write to labels that initComponents creates.
        initComponents();

        prefs = Preferences.userRoot().node("NorteRa");
        // The tree starts with no model, so it shows nothing until ListLiveStreamTask loads the
        // list into it.
        liveStreamTree.setModel(null);

        // status bar initialization - message timeout, idle icon and busy animation, etc
        ResourceMap resourceMap = getResourceMap();
        // The timeout is in milliseconds and comes from the resource map. The timer clears the
        // status text once that time has passed since the last message.
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        messageTimer = new Timer(messageTimeout, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        // With repeats off, each restart in the message branch below schedules exactly one clear,
        // so a new message always gets the full timeout.
        messageTimer.setRepeats(false);
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        // The array length of 15 fixes how many frames are read, so the resource keys
        // StatusBar.busyIcons[0] to StatusBar.busyIcons[14] must all exist.
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The index wraps with modulo 15: after frame 14 the next tick shows frame 0,
                // giving an endless loop while the timer runs.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
            }
        });
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        statusAnimationLabel.setIcon(idleIcon);


        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        // The monitor reports the tasks of the application context, so one listener drives the
        // status bar for all three tasks in this view. It reacts only to the started, done and
        // message properties.
        taskMonitor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                    // This check keeps a second task that starts while one is still running from
                    // resetting the animation to frame 0.
                    if (!busyIconTimer.isRunning()) {
                        statusAnimationLabel.setIcon(busyIcons[0]);
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                } else if ("done".equals(propertyName)) {
                    busyIconTimer.stop();
                    statusAnimationLabel.setIcon(idleIcon);
                } else if ("message".equals(propertyName)) {
                    // A null message shows as empty text, and restarting the timer gives every
                    // message the full timeout before it is cleared.
                    String text = (String) evt.getNewValue();
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                }
            }
        });
    }

    @Action
    public void showAboutBox() {
        // The about box is built on first use and then kept in aboutBox, so later calls show the
        // same dialog again, centred on the main frame.
        if (aboutBox == null) {
            JFrame mainFrame = NorteRaApp.getApplication().getMainFrame();
            aboutBox = new NorteRaAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        NorteRaApp.getApplication().show(aboutBox);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane5 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();
        jScrollPane2 = new javax.swing.JScrollPane();
        raiUrl = new javax.swing.JTextArea();
        jPanel5 = new javax.swing.JPanel();
        pasteButton = new javax.swing.JButton();
        translateButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        streamUrlTextArea = new javax.swing.JTextArea();
        jPanel4 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        jButton6 = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane3 = new javax.swing.JScrollPane();
        liveStreamTree = new javax.swing.JTree();
        liveStreamLogoLabel = new javax.swing.JLabel();
        jScrollPane4 = new javax.swing.JScrollPane();
        liveStreamUrlText = new javax.swing.JTextArea();
        jPanel3 = new javax.swing.JPanel();
        jButton4 = new javax.swing.JButton();
        jButton7 = new javax.swing.JButton();
        jButton8 = new javax.swing.JButton();
        jPanel6 = new javax.swing.JPanel();
        jButton5 = new javax.swing.JButton();
        jButton3 = new javax.swing.JButton();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        jMenuItem1 = new javax.swing.JMenuItem();
        javax.swing.JMenuItem exitMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();
        statusPanel = new javax.swing.JPanel();
        statusMessageLabel = new javax.swing.JLabel();
        statusAnimationLabel = new javax.swing.JLabel();

        // Fonts, colours, texts and tab titles are read from the resource map for this view class,
        // so wording and look change there rather than in code.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(nortera.NorteRaApp.class).getContext().getResourceMap(NorteRaView.class);
        mainPanel.setFont(resourceMap.getFont("mainPanel.font")); // NOI18N
        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setLayout(new java.awt.BorderLayout());

        jTabbedPane1.setMinimumSize(new java.awt.Dimension(100, 100));
        jTabbedPane1.setName("jTabbedPane1"); // NOI18N
        // Switching tabs clears the fields of the tab being entered and resets the action flags,
        // through jTabbedPane1StateChanged.
        jTabbedPane1.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPane1StateChanged(evt);
            }
        });

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.Y_AXIS));

        jScrollPane5.setName("jScrollPane5"); // NOI18N

        jTextArea1.setBackground(resourceMap.getColor("jTextArea1.background")); // NOI18N
        jTextArea1.setColumns(20);
        jTextArea1.setEditable(false);
        jTextArea1.setFont(resourceMap.getFont("jTextArea1.font")); // NOI18N
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(3);
        jTextArea1.setText(resourceMap.getString("jTextArea1.text")); // NOI18N
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setBorder(null);
        jTextArea1.setMargin(new java.awt.Insets(2, 2, 2, 2));
        jTextArea1.setMinimumSize(new java.awt.Dimension(20, 105));
        jTextArea1.setName("jTextArea1"); // NOI18N
        jScrollPane5.setViewportView(jTextArea1);

        jPanel1.add(jScrollPane5);

        jScrollPane2.setMaximumSize(new java.awt.Dimension(800, 200));
        jScrollPane2.setName("jScrollPane2"); // NOI18N
        jScrollPane2.setPreferredSize(new java.awt.Dimension(250, 50));

        raiUrl.setColumns(20);
        raiUrl.setLineWrap(true);
        raiUrl.setRows(1);
        raiUrl.setTabSize(0);
        raiUrl.setMaximumSize(new java.awt.Dimension(800, 50));
        raiUrl.setMinimumSize(new java.awt.Dimension(100, 30));
        raiUrl.setName("raiUrl"); // NOI18N
        raiUrl.setPreferredSize(new java.awt.Dimension(400, 30));
        jScrollPane2.setViewportView(raiUrl);

        jPanel1.add(jScrollPane2);

        jPanel5.setMaximumSize(new java.awt.Dimension(32767, 30));
        jPanel5.setMinimumSize(new java.awt.Dimension(100, 20));
        jPanel5.setName("jPanel5"); // NOI18N
        jPanel5.setPreferredSize(new java.awt.Dimension(547, 30));
        jPanel5.setLayout(new java.awt.GridLayout(1, 0, 3, 5));

        // Buttons get their behaviour from @Action methods of this view, looked up by method name.
        // The two tabs share CopyUrl, play and save, and those methods choose the text area by the
        // selected tab index.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(nortera.NorteRaApp.class).getContext().getActionMap(nortera.NorteRaView.class, this);
        pasteButton.setAction(actionMap.get("clearAndPaste")); // NOI18N
        pasteButton.setText(resourceMap.getString("pasteButton.text")); // NOI18N
        pasteButton.setMinimumSize(new java.awt.Dimension(20, 27));
        pasteButton.setName("pasteButton"); // NOI18N
        jPanel5.add(pasteButton);

        translateButton.setAction(actionMap.get("translateUrl")); // NOI18N
        translateButton.setMaximumSize(new java.awt.Dimension(71, 30));
        translateButton.setMinimumSize(new java.awt.Dimension(20, 20));
        translateButton.setName("translateButton"); // NOI18N
        jPanel5.add(translateButton);

        jPanel1.add(jPanel5);

        jScrollPane1.setMaximumSize(new java.awt.Dimension(800, 200));
        jScrollPane1.setName("jScrollPane1"); // NOI18N
        jScrollPane1.setPreferredSize(new java.awt.Dimension(241, 50));

        streamUrlTextArea.setColumns(20);
        streamUrlTextArea.setLineWrap(true);
        streamUrlTextArea.setRows(1);
        streamUrlTextArea.setTabSize(0);
        streamUrlTextArea.setText(resourceMap.getString("streamUrlTextArea.text")); // NOI18N
        streamUrlTextArea.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 100));
        streamUrlTextArea.setMinimumSize(new java.awt.Dimension(20, 30));
        streamUrlTextArea.setName("streamUrlTextArea"); // NOI18N
        jScrollPane1.setViewportView(streamUrlTextArea);

        jPanel1.add(jScrollPane1);

        jPanel4.setMaximumSize(new java.awt.Dimension(32767, 30));
        jPanel4.setMinimumSize(new java.awt.Dimension(100, 20));
        jPanel4.setName("jPanel4"); // NOI18N
        jPanel4.setPreferredSize(new java.awt.Dimension(521, 30));
        jPanel4.setLayout(new java.awt.GridLayout(1, 0, 3, 0));

        jButton1.setAction(actionMap.get("CopyUrl")); // NOI18N
        jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N
        jPanel4.add(jButton1);

        jButton2.setAction(actionMap.get("play")); // NOI18N
        jButton2.setName("jButton2"); // NOI18N
        jPanel4.add(jButton2);

        jButton6.setAction(actionMap.get("save")); // NOI18N
        jButton6.setText(resourceMap.getString("jButton6.text")); // NOI18N
        jButton6.setName("jButton6"); // NOI18N
        jPanel4.add(jButton6);

        jPanel1.add(jPanel4);

        // First tab, top to bottom: read-only help text, the page address to translate, paste and
        // translate buttons, the translated address, then copy, play and save.
        jTabbedPane1.addTab(resourceMap.getString("jPanel1.TabConstraints.tabTitle"), jPanel1); // NOI18N

        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setPreferredSize(new java.awt.Dimension(800, 463));
        jPanel2.setLayout(new java.awt.GridBagLayout());

        jScrollPane3.setMaximumSize(new java.awt.Dimension(1000, 32767));
        jScrollPane3.setName("jScrollPane3"); // NOI18N
        jScrollPane3.setPreferredSize(new java.awt.Dimension(180, 200));

        liveStreamTree.setName("liveStreamTree"); // NOI18N
        // Every selection change in the tree updates the logo, the URL field and the action flags
        // through liveStreamTreeValueChanged.
        liveStreamTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                liveStreamTreeValueChanged(evt);
            }
        });
        jScrollPane3.setViewportView(liveStreamTree);

        // The tree at column 0 and the logo at column 1 of row 0 get equal extra width and all the
        // extra height. Rows 1 to 3, each spanning both columns, hold the list and translate
        // buttons, the URL field with a weight of 0.2, and the action buttons.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel2.add(jScrollPane3, gridBagConstraints);

        liveStreamLogoLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        liveStreamLogoLabel.setText(resourceMap.getString("liveStreamLogoLabel.text")); // NOI18N
        liveStreamLogoLabel.setMinimumSize(new java.awt.Dimension(0, 0));
        liveStreamLogoLabel.setName("liveStreamLogoLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel2.add(liveStreamLogoLabel, gridBagConstraints);

        jScrollPane4.setMaximumSize(new java.awt.Dimension(800, 100));
        jScrollPane4.setName("jScrollPane4"); // NOI18N
        jScrollPane4.setPreferredSize(new java.awt.Dimension(222, 30));

        liveStreamUrlText.setColumns(20);
        liveStreamUrlText.setLineWrap(true);
        liveStreamUrlText.setRows(1);
        liveStreamUrlText.setTabSize(1);
        liveStreamUrlText.setMaximumSize(new java.awt.Dimension(800, 100));
        liveStreamUrlText.setName("liveStreamUrlText"); // NOI18N
        jScrollPane4.setViewportView(liveStreamUrlText);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 0.2;
        jPanel2.add(jScrollPane4, gridBagConstraints);

        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setLayout(new java.awt.GridLayout(1, 0));

        jButton4.setAction(actionMap.get("CopyUrl")); // NOI18N
        jButton4.setName("jButton4"); // NOI18N
        jPanel3.add(jButton4);

        jButton7.setAction(actionMap.get("play")); // NOI18N
        jButton7.setName("jButton7"); // NOI18N
        jPanel3.add(jButton7);

        jButton8.setAction(actionMap.get("save")); // NOI18N
        jButton8.setMaximumSize(new java.awt.Dimension(1000, 1000));
        jButton8.setMinimumSize(new java.awt.Dimension(0, 0));
        jButton8.setName("jButton8"); // NOI18N
        jPanel3.add(jButton8);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanel2.add(jPanel3, gridBagConstraints);

        jPanel6.setName("jPanel6"); // NOI18N
        jPanel6.setLayout(new java.awt.GridLayout(1, 0));

        jButton5.setAction(actionMap.get("listLiveStream")); // NOI18N
        jButton5.setMaximumSize(new java.awt.Dimension(800, 30));
        jButton5.setMinimumSize(new java.awt.Dimension(30, 20));
        jButton5.setName("jButton5"); // NOI18N
        jButton5.setPreferredSize(new java.awt.Dimension(100, 30));
        jPanel6.add(jButton5);

        jButton3.setAction(actionMap.get("translateLiveStreamUrl")); // NOI18N
        jButton3.setText(resourceMap.getString("jButton3.text")); // NOI18N
        jButton3.setName("jButton3"); // NOI18N
        jPanel6.add(jButton3);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanel2.add(jPanel6, gridBagConstraints);

        // The order the tabs are added here fixes the indexes 0 and 1 that the tab switch handler,
        // CopyUrl, play and save depend on.
        jTabbedPane1.addTab(resourceMap.getString("jPanel2.TabConstraints.tabTitle"), jPanel2); // NOI18N

        mainPanel.add(jTabbedPane1, java.awt.BorderLayout.CENTER);

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        jMenuItem1.setAction(actionMap.get("showPreferences")); // NOI18N
        jMenuItem1.setName("jMenuItem1"); // NOI18N
        fileMenu.add(jMenuItem1);

        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        statusPanel.setBorder(null);
        statusPanel.setName("statusPanel"); // NOI18N
        statusPanel.setLayout(new java.awt.GridBagLayout());

        statusMessageLabel.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        statusMessageLabel.setMaximumSize(new java.awt.Dimension(1000, 25));
        statusMessageLabel.setMinimumSize(new java.awt.Dimension(100, 16));
        statusMessageLabel.setName("statusMessageLabel"); // NOI18N
        statusMessageLabel.setOpaque(true);
        statusMessageLabel.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        statusPanel.add(statusMessageLabel, gridBagConstraints);

        statusAnimationLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        statusAnimationLabel.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        statusAnimationLabel.setFocusable(false);
        statusAnimationLabel.setMaximumSize(new java.awt.Dimension(20, 20));
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N
        statusAnimationLabel.setPreferredSize(new java.awt.Dimension(20, 20));
        statusPanel.add(statusAnimationLabel, new java.awt.GridBagConstraints());

        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);
    }// </editor-fold>//GEN-END:initComponents

private void liveStreamTreeValueChanged(javax.swing.event.TreeSelectionEvent evt) {//GEN-FIRST:event_liveStreamTreeValueChanged
    // Clearing the selection returns null here. The cast needs the tree nodes to be
    // DefaultMutableTreeNode, which holds for whatever loadListIntoTree puts in the model.
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)
            liveStreamTree.getLastSelectedPathComponent();
    /* if nothing is selected */
    if (node == null)
    {
        liveStreamLogoLabel.setIcon(null);
        liveStreamLogoLabel.setText("<html>Select a live stream from <br>the tree on the left</html>");
        liveStreamUrlText.setText("");
        // With nothing selected, live translate is disabled and, through the linked flag, copy,
        // play and save are enabled while the URL field is empty.
        setStreamUrlToTranslate(false);
        return;
    }
    // Only nodes whose user object is a RaiVideoUnit give a stream. Any other node, such as a
    // grouping node, takes the else branch and resets the panel as if nothing were selected.
    if (node.getUserObject() instanceof RaiVideoUnit)
    {
        RaiVideoUnit videoUnit = (RaiVideoUnit)node.getUserObject();
        // An empty image string means the unit has no logo. Otherwise the logo is loaded from that
        // address, and a string that is not a valid URL shows an error text instead.
        if(!videoUnit.getImage().equals(""))
        {
            try {
            ImageIcon icon = new ImageIcon(new URL(videoUnit.getImage()));   
            if (icon.getImage() == null)
            {
                liveStreamLogoLabel.setIcon(null);
                liveStreamLogoLabel.setText("No image");
            }
            liveStreamLogoLabel.setIcon(icon);
            liveStreamLogoLabel.setText("");
            }
            catch (MalformedURLException ex)
            {
                liveStreamLogoLabel.setIcon(null);
                liveStreamLogoLabel.setText("Error getting image");
            }
        } else
        {
            liveStreamLogoLabel.setIcon(null);
            liveStreamLogoLabel.setText("<html>Select a live stream from <br>the tree on the left</html>");
        }
        setStreamUrlToTranslate(!videoUnit.getUrl().startsWith("mms://"));
        liveStreamUrlText.setText(videoUnit.getUrl());
    }
    else
    {
        liveStreamLogoLabel.setIcon(null);
        liveStreamLogoLabel.setText("<html>Select a live stream from <br>the tree on the left</html>");
        liveStreamUrlText.setText("");
        setStreamUrlToTranslate(false);
    }
}//GEN-LAST:event_liveStreamTreeValueChanged

private void jTabbedPane1StateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jTabbedPane1StateChanged
    // Index 0 clears both address fields of the first tab and index 1 clears the live URL. Any
    // other index returns before the flags are touched.
    switch(jTabbedPane1.getSelectedIndex())
    {
        case 0://first tab
            raiUrl.setText("");
            streamUrlTextArea.setText("");
            break;
        case 1:
            liveStreamUrlText.setText("");
            break;
        default:
            return;
    }
    // After either tab is entered, live translate is off and copy, play and save are on, because
    // setStreamUrlToTranslate also sets the linked flag to its opposite.
    setStreamUrlToTranslate(false);
}//GEN-LAST:event_jTabbedPane1StateChanged

    // translates common http stream url to mm stream url
@Action(block = Task.BlockingScope.COMPONENT)
    public Task translateUrl() {
        // The COMPONENT blocking scope blocks the control that started the action while the task
        // runs. The framework executes the returned task.
        return new TranslateUrlTask(getApplication());
    }

    /**
     * Resolves a page address to a stream address in up to two fetches. It first looks for a
     * script variable or a PARAM tag in the page, then, unless the address found is already
     * direct, fetches that address and looks for a REF HREF entry.
     */
    private class TranslateUrlTask extends org.jdesktop.application.Task<Object, Void> {

        private String raiUrlText;
        /**
         * Set whenever doInBackground returns null, and shown by succeeded in place of a result.
         */
        private String errorMessage;

        TranslateUrlTask(org.jdesktop.application.Application app) {
            // Runs on the EDT.  Copy GUI state that
            // doInBackground() depends on from parameters
            // to TranslateUrlTask fields, here.
            super(app);
            // The input is copied here on the event thread because doInBackground must not touch
            // Swing. The output area is cleared so an old result never stays on screen while the
            // new one loads.
            raiUrlText = raiUrl.getText();
            streamUrlTextArea.setText("");
        }

        @Override
        protected Object doInBackground() {
            // This method runs on a background thread,
            // so don't reference the Swing GUI from here.
            HttpClient client = new HttpClient();
            HttpMethod getMethod = null;
            try {
                HttpMethodParams params = new HttpMethodParams();
                // The same params object, with its fixed user agent header, is reused for the
                // second request below.
                params.setParameter(HttpMethodParams.USER_AGENT, "Mozilla/5.0 (X11; U; Linux i686; it; rv:1.9.0.6) Gecko/2009011912 Firefox/3.0.6");
                setMessage("Getting page " + raiUrlText.trim() + "...");
                // The input is trimmed so stray spaces or a newline from a paste do not end up in
                // the request. Any exception from building or running the request ends in the
                // catch below.
                getMethod = new GetMethod(raiUrlText.trim());
                getMethod.setParams(params);
                int responseCode = client.executeMethod(getMethod);
                // A message back means the response code is treated as an error, and the task ends
                // with a null result.
                if((errorMessage = RaiUtils.getHttpCodeErrorMessage(responseCode)) != null)
                    return null;

                //If I colud get page, get body as string
                String pageText = getMethod.getResponseBodyAsString();
                // The body is fully read into pageText before the connection is released, so the
                // matching below needs no network access.
                getMethod.releaseConnection();
            //Look for "videoURL = ".*";"
           //If videoURL is found, extract the url and do the next substitution
           Pattern p = Pattern.compile( "var videoURL = \".*\";" );
           String url = null;
           Matcher m = p.matcher(pageText);
           if (m.find()) {
               url = m.group();
               //Extract url
               int dqb =  url.indexOf('"') + 1;
               int dqe =  url.indexOf('"', dqb);
               url =  url.substring(dqb, dqe);
           } else
           {
               //Look for "<PARAM NAME="URL" VALUE=".*">"
               p  =  Pattern.compile("<PARAM NAME=\"URL\" VALUE=\".*\">");
               m = p.matcher(pageText);
               if (m.find())
               {
                   url = m.group();
                   //Extract url
                   int dqb =  url.indexOf('"', url.indexOf("VALUE=")) + 1;
                   int dqe =  url.indexOf('"', dqb);
                   url =  "http://www.rai.it" + url.substring(dqb, dqe);
               } else
               {
                   // When neither pattern matches, the task ends with a null result and this
                   // message goes to the status bar.
                   errorMessage = "Error 1. Try visit www.project-help.example/app";
                   return null;
               }
           }
               //if an mms or wmv url is found
               if(url.startsWith("mms://") || url.endsWith(".wmv"))
               return url;
               else
               {//otherwise follow the url
                   setMessage("Getting page " + url + "...");
                   getMethod = new GetMethod(url);
                   getMethod.setParams(params);
                   responseCode = client.executeMethod(getMethod);
                   if((errorMessage = RaiUtils.getHttpCodeErrorMessage(responseCode)) != null)
                    return null;
                   pageText = getMethod.getResponseBodyAsString();
                   getMethod.releaseConnection();
                   //Look for <REF HREF=".*"
                   p  = Pattern.compile("<REF HREF=\".*\"");
                   m = p.matcher(pageText);
                   // If no REF HREF entry is found, an empty string is returned. Since it is not
                   // null, succeeded shows it as a translated result rather than an error.
                   url = "";
                   if (m.find()) {
                       url = m.group();
                        //Extract url
                       int dqb =  url.indexOf('"') + 1;
                       int dqe =  url.indexOf('"', dqb);
                       url =  url.substring(dqb, dqe);
                   }
                   return url;
               }
            } catch(Exception ex)
            {
                // Any failure, whether in the network, the URL or the string handling, is printed
                // to standard output and reported with one generic message.
                System.out.println(ex.toString());
                errorMessage = "Error getting stream url";
                return null;
            } finally {
                // The finally block runs on every exit, including the early null returns, so the
                // connection of the last request is released whichever way the method leaves.
                if(getMethod != null)
                    getMethod.releaseConnection();
            }
        }

        @Override
        protected void succeeded(Object result) {
            // Runs on the EDT.  Update the GUI based on
            // the result computed by doInBackground().
            if(result == null)
                setMessage(errorMessage);
            else
            {
                streamUrlTextArea.setText((String)result);
                setMessage("Url correctly translated");
            }
        }
    }

   @Action
    public void clearAndPaste() {
        // The requestor argument is passed as null. Only plain string content is pasted; any other
        // clipboard content leaves raiUrl unchanged.
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = clipboard.getContents(null);
        boolean hasTransferableText = (contents != null) &&
                contents.isDataFlavorSupported(DataFlavor.stringFlavor);
        if ( hasTransferableText )
        {
            try {
                // The pasted text replaces the whole field rather than being inserted at the
                // caret.
                raiUrl.setText((String)contents.getTransferData(DataFlavor.stringFlavor));
            }
            catch (UnsupportedFlavorException ex){
                //highly unlikely since we are using a standard DataFlavor
                System.out.println(ex);
                ex.printStackTrace();
            }
            catch (IOException ex) {
                System.out.println(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * This action is enabled only while streamUrlTranslated is true. It copies the address shown
     * in the selected tab, and any other tab index copies nothing.
     */
    @Action(enabledProperty="streamUrlTranslated")
    public void CopyUrl() {
        String url = "";
        switch(jTabbedPane1.getSelectedIndex()) {
            case 0://first tab
                url = streamUrlTextArea.getText();
                // An address containing auth= is read first and then cleared from its field, so it
                // can be copied only once and must be translated again to be reused.
                if(url.contains("auth="))
                   streamUrlTextArea.setText("");
                break;
            case 1:
                url = liveStreamUrlText.getText();
                if(url.contains("auth="))
                    liveStreamUrlText.setText("");
                break;
            default:
                return;
        }            
        StringSelection stringSelection = new StringSelection (url);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // This view is registered as clipboard owner, so lostOwnership is called when another
        // program replaces the clipboard content.
        clipboard.setContents (stringSelection, this);
    }

    /**
     * Required by ClipboardOwner. The copied text needs no cleanup when another program takes the
     * clipboard.
     */
    public void lostOwnership( Clipboard aClipboard, Transferable aContents) {
      //do nothing
    }

    /**
     * Not blocking, so the window stays usable while the list downloads.
     */
    @Action public Task listLiveStream() {
        return new ListLiveStreamTask(getApplication());
    }

    /**
     * Downloads a fixed XML document and parses it with a SAX handler. It stores the handler in
     * the view field saxHandler, which succeeded then uses on the event thread to fill the tree.
     */
    private class ListLiveStreamTask extends org.jdesktop.application.Task<Object, Void> {
        private String errorMessage;

        ListLiveStreamTask(org.jdesktop.application.Application app) {
            super(app);
        }
        @Override 
        protected Object doInBackground() {
            // This method runs on a background thread,
            // so don't reference the Swing GUI from here.
            setMessage("Getting live stream url...");
            HttpClient client = new HttpClient();
            HttpMethod getMethod = null;
            try {
                getMethod = new GetMethod("http://www.rai.tv/dl/RaiTV/videoWall/PublishingBlock-5566288c-3d21-48dc-b3e2-af7fbe3b2af8.xml");
                HttpMethodParams params = new HttpMethodParams();
                params.setParameter(HttpMethodParams.USER_AGENT, "Mozilla/5.0 (X11; U; Linux i686; it; rv:1.9.0.6) Gecko/2009011912 Firefox/3.0.6");
                getMethod.setParams(params);
                int responseCode = client.executeMethod(getMethod);
                // A non-null message from RaiUtils means the response code is an error, and the
                // task returns null without parsing.
                if((errorMessage = RaiUtils.getHttpCodeErrorMessage(responseCode)) != null)
                        return null;
                //set the handler to parser
                saxHandler = new SaxHandler();
                //Creation of a SAX parser
                XMLReader xr = XMLReaderFactory.createXMLReader();
                //do not resolve external entities of the downloaded document
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                // Under the SAX API, a parser that does not support one of these features throws a
                // SAXException subtype, which the catch below reports as a failed list load.
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                //intialize the content
                xr.setContentHandler(saxHandler);
                //initialize errors
                xr.setErrorHandler(saxHandler);
            
                InputSource inputSource = new InputSource();
                // Given a byte stream, the parser works out the character encoding from the
                // document itself instead of relying on a platform default.
                inputSource.setByteStream(getMethod.getResponseBodyAsStream());
                //read xml
                xr.parse(inputSource);

                getMethod.releaseConnection();
            } catch(Exception ex) {
                System.out.println(ex.toString());
                errorMessage = "Error getting live stream list";
                return null;
            } finally {
                if(getMethod != null)
                    getMethod.releaseConnection();
            }
            // This method returns null on an HTTP error code or a failed fetch or parse. Any other
            // result makes succeeded load the tree from saxHandler.
            return true;
        }
        @Override 
        protected void succeeded(Object result) {
            // Runs on the EDT.  Update the GUI based on
            // the result computed by doInBackground().
             if(result == null)
                setMessage(errorMessage);
            else
            {
                //List Loading into tree
                saxHandler.loadListIntoTree(liveStreamTree);
                liveStreamTree.repaint();
                setMessage("List loaded");
            }
        }
    }

 // translates live stream http stream url to mm stream url
   @Action(enabledProperty="streamUrlToTranslate")
    public Task translateLiveStreamUrl() {
        return new TranslateLiveStreamUrlTask(getApplication());
    }

    /**
     * Resolves one live entry address with a single fetch. The url field holds the input address
     * and is overwritten with the REF HREF value when one is found.
     */
    private class TranslateLiveStreamUrlTask extends org.jdesktop.application.Task<Object, Void> {

        private String url;
        private String errorMessage;
        TranslateLiveStreamUrlTask(org.jdesktop.application.Application app) {
            // Runs on the EDT.  Copy GUI state that
            // doInBackground() depends on from parameters
            // to TranslateLiveStreamUrlTask fields, here.
            super(app);
            // The address is copied on the event thread, since doInBackground may not read the
            // text area.
            url = liveStreamUrlText.getText();
        }

        @Override
        protected Object doInBackground() {
            // This method runs on a background thread,
            // so don't reference the Swing GUI from here.
            HttpClient client = new HttpClient();
            HttpMethod getMethod = null;
            try {
                getMethod = new GetMethod(url);
                HttpMethodParams params = new HttpMethodParams();
                params.setParameter(HttpMethodParams.USER_AGENT, "Mozilla/5.0 (X11; U; Linux i686; it; rv:1.9.0.6) Gecko/2009011912 Firefox/3.0.6");
                getMethod.setParams(params);
                int responseCode = client.executeMethod(getMethod);
                 if((errorMessage = RaiUtils.getHttpCodeErrorMessage(responseCode)) != null)
                        return null;

                String pageText = getMethod.getResponseBodyAsString();
                getMethod.releaseConnection();

                //Look for <REF HREF=".*"
                Pattern p  = Pattern.compile("<REF HREF=\".*\"");
                Matcher m = p.matcher(pageText);
                // If no REF HREF entry is found, url keeps the fetched address, so the task
                // returns its own input unchanged and succeeded still reports success.
                if (m.find()) {
                    url = m.group();
                    //Extract url
                    int dqb =  url.indexOf('"') + 1;
                    int dqe =  url.indexOf('"', dqb);
                    url =  url.substring(dqb, dqe);
                 }
            } catch(Exception ex)
            {
                // Unlike the other tasks, this one does not print the exception here; it only sets
                // the status message and returns null.
                errorMessage = "Error getting stream url";
                return null;
            } finally {
                if(getMethod != null)
                    getMethod.releaseConnection();
            }
            return url;
        }

       @Override
        protected void succeeded(Object result) {
            // Runs on the EDT.  Update the GUI based on
            // the result computed by doInBackground().
            if(result == null)
                setMessage(errorMessage);
            else
            {
                liveStreamUrlText.setText((String)result);
                setMessage("Url correctly translated");
                // Once a result is shown, live translate is turned off and copy, play and save are
                // turned on through the linked flag.
                setStreamUrlToTranslate(false);
            }
        }
    }


    /**
     * Enables translateLiveStreamUrl through its enabledProperty. It changes only through
     * setStreamUrlToTranslate, which keeps it the opposite of StreamUrlTranslated, starting from
     * false and true.
     */
    private boolean streamUrlToTranslate = false;
  
    public boolean isStreamUrlToTranslate() {
        return streamUrlToTranslate;
    }

    public void setStreamUrlToTranslate(boolean b) {
        boolean old = isStreamUrlToTranslate();
        streamUrlToTranslate = b;
        // Listeners, including the framework that enables actions, are told only when the value
        // actually changes, because equal old and new values fire nothing. The linked flag is then
        // set to the opposite value.
        firePropertyChange("streamUrlToTranslate", old, isStreamUrlToTranslate());
        setStreamUrlTranslated(!b);
    }

    /**
     * Enables CopyUrl, play and save through their enabledProperty. In this class it is written
     * only by setStreamUrlToTranslate, always as the negation of that flag.
     */
    private boolean StreamUrlTranslated = true;

    public boolean isStreamUrlTranslated() {
        return StreamUrlTranslated;
    }

    public void setStreamUrlTranslated(boolean b) {
        boolean old = isStreamUrlTranslated();
        StreamUrlTranslated = b;
        firePropertyChange("streamUrlTranslated", old, isStreamUrlTranslated());
    }

    @Action(enabledProperty="streamUrlTranslated")
    public void play() {
        String url;
        // The address comes from the selected tab, and an address containing auth= is cleared
        // after reading, as in CopyUrl.
        switch(jTabbedPane1.getSelectedIndex()) {
            case 0://first tab
                url = streamUrlTextArea.getText();
                if(url.contains("auth="))
                    streamUrlTextArea.setText("");
                break;
            case 1:
                url = liveStreamUrlText.getText();
                if(url.contains("auth="))
                    liveStreamUrlText.setText("");
                break;
            default:
                return;
        }
        String cmd = prefs.get("PLAY_CMD_LINE","");
        // An unset or empty preference shows a dialog and starts nothing.
        if(cmd.equals(""))
        {
            javax.swing.JOptionPane.showMessageDialog(
                getFrame(),"No command for play are been specified.\nPlease set one in Preferences dialog");                
            return;
        }
        String[] cmdArray = splitCommandLine(cmd);
        for (int i = 0; i < cmdArray.length; i++)
            cmdArray[i] = cmdArray[i].replace("%u", url);
        // This substituted string is used only in the error dialog text; the process is started
        // from cmdArray.
        cmd = cmd.replace("%u", url);
        try {                
            // The array form starts the program directly, without a shell, so shell quoting or
            // redirection in the preference is passed literally as tokens.
            Runtime.getRuntime().exec(cmdArray);             
        }
        catch (Exception ex) {
            String message = "Error while executing play command\n"+cmd+"\n"+ex.toString();
            JOptionPane.showMessageDialog(getFrame(),message,"Error while saving", JOptionPane.ERROR_MESSAGE);                
            ex.printStackTrace();
        }

    }
     @Action
    public void showPreferences() {
        // Shows a new PreferencesDialog on each call, where the command lines read by play and
        // save are presumably edited.
        NorteRaApp.getApplication().show(new PreferencesDialog());
    }
    /**
     * Works like play, but uses SAVE_CMD_LINE and also replaces %f with a target file name, either
     * chosen in a save dialog or taken from the URL.
     */
    @Action(enabledProperty="streamUrlTranslated")
    public void save() {
        String url;
        switch(jTabbedPane1.getSelectedIndex()) {
            case 0://first tab
                url = streamUrlTextArea.getText();
                if(url.contains("auth=")) 
                    streamUrlTextArea.setText("");
                break;
            case 1:
                url = liveStreamUrlText.getText();
                if(url.contains("auth="))
                    liveStreamUrlText.setText("");
                break;
            default:
                return;
        }
        String cmd = prefs.get("SAVE_CMD_LINE","");
        if(cmd.equals(""))
        {
            javax.swing.JOptionPane.showMessageDialog(
                getFrame(),"No command for download are been specified.\nPlease set one in Preferences dialog");
            return;
        }
        String[] cmdArray = splitCommandLine(cmd);
        cmd = cmd.replace("%u", url);
        String filename = "";
        // The save dialog appears only when SHOW_FILE_DIALOG is true; it defaults to false.
        // Cancelling leaves filename empty, which falls back to the URL-derived name below.
        if(prefs.getBoolean(
                "SHOW_FILE_DIALOG", false))
        {
            JFileChooser fc = new JFileChooser();
            int returnVal = fc.showSaveDialog(getFrame());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                filename = fc.getSelectedFile().getAbsolutePath();
            }
        }
        if(filename.equals(""))
        {
            filename = url.substring(url.lastIndexOf('/')+1);
            // strip the query string, if any
            int queryIndex = filename.indexOf('?');
            if(queryIndex >= 0)
                filename = filename.substring(0,queryIndex);
        }
        cmd = cmd.replace("%f", filename);
        for (int i = 0; i < cmdArray.length; i++)
            cmdArray[i] = cmdArray[i].replace("%u", url).replace("%f", filename);
        try {            
            Runtime.getRuntime().exec(cmdArray);
        } catch (Exception ex) {
            String message = "Error while executing save command\n"+cmd+"\n"+ex.toString();
            JOptionPane.showMessageDialog(getFrame(),message,"Error while saving", JOptionPane.ERROR_MESSAGE);
            System.err.println(cmd);
            ex.printStackTrace();
        }
        

    }

    /**
     * Splits on whitespace with the default StringTokenizer delimiters and no quote handling, so a
     * quoted path with spaces becomes several tokens. A command of only spaces gives an empty
     * array, and Runtime.exec rejects that with IndexOutOfBoundsException, which the callers catch
     * and show as an error.
     */
    private static String[] splitCommandLine(String cmd) {
        StringTokenizer st = new StringTokenizer(cmd);
        String[] args = new String[st.countTokens()];
        // countTokens is taken before any token is read, so the array length matches exactly the
        // number of tokens the loop fills.
        for (int i = 0; st.hasMoreTokens(); i++)
            args[i] = st.nextToken();
        return args;
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JButton jButton5;
    private javax.swing.JButton jButton6;
    private javax.swing.JButton jButton7;
    private javax.swing.JButton jButton8;
    private javax.swing.JMenuItem jMenuItem1;
    /**
     * The panels of tab 0, the page address translation, and tab 1, the live stream list.
     */
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JTextArea jTextArea1;
    private javax.swing.JLabel liveStreamLogoLabel;
    /**
     * Has no model until the first successful listLiveStream run.
     */
    private javax.swing.JTree liveStreamTree;
    private javax.swing.JTextArea liveStreamUrlText;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JButton pasteButton;
    /**
     * The page address typed or pasted by the user and read by TranslateUrlTask. streamUrlTextArea
     * below holds the result.
     */
    private javax.swing.JTextArea raiUrl;
    private javax.swing.JLabel statusAnimationLabel;
    private javax.swing.JLabel statusMessageLabel;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JTextArea streamUrlTextArea;
    private javax.swing.JButton translateButton;
    // End of variables declaration//GEN-END:variables

    private final Timer messageTimer;
    /**
     * Advances the busy icon frames while a task is running. It is started and stopped by the task
     * monitor listener.
     */
    private final Timer busyIconTimer;
    private final Icon idleIcon;
    /**
     * Fifteen frames. This length sets both how many icons the constructor loads and the modulo of
     * the animation index.
     */
    private final Icon[] busyIcons = new Icon[15];
    private int busyIconIndex = 0;
    /**
     * Built on the first showAboutBox call and reused after that.
     */
    private JDialog aboutBox;
    /**
     * Written by ListLiveStreamTask on its background thread and read in its succeeded method on
     * the event thread. It is replaced on each list load.
     */
    private SaxHandler saxHandler;
}
