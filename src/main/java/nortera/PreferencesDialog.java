/*
 * Edits three values kept in the per-user preference node "NorteRa": the play command line, the
 * save command line and a flag for showing a file dialog. The constructor first builds the modal
 * form and then fills it from the node, using an empty string or false when a key is absent. OK
 * (storePreferences) writes all three values back and then disposes the dialog. Cancel and the
 * window's close box dispose it and write nothing, so edits are kept only through OK.
 */
package nortera;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.prefs.Preferences;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * PreferencesDialog.java
 * Shows and stores the play and save command lines and the file-dialog flag, in the per-user
 * preference node that the view reads.
 */
public class PreferencesDialog extends javax.swing.JDialog {

    /**
     * Every instance opens the same node by name, so the keys written here are the ones read by
     * any code opening userRoot().node("NorteRa"), the tests included.
     */
    private Preferences prefs = Preferences.userRoot().node("NorteRa");

    public PreferencesDialog() {
        // The fields must exist before the stored values are set into them below.
        initComponents();
        // The dialog opens with the stored values.
        playCmdField.setText(prefs.get("PLAY_CMD_LINE", ""));
        saveCmdField.setText(prefs.get("SAVE_CMD_LINE", ""));
        // An absent key, as after the node is cleared, gives false, so the box starts unticked.
        showFileDialogCheckBox.setSelected(prefs.getBoolean("SHOW_FILE_DIALOG", false));
    }

    /**
     * OK: stores the values shown and closes the dialog.
     */
    @Action
    public void storePreferences() {
        prefs.put("PLAY_CMD_LINE", playCmdField.getText());
        prefs.put("SAVE_CMD_LINE", saveCmdField.getText());
        prefs.putBoolean("SHOW_FILE_DIALOG", showFileDialogCheckBox.isSelected());
        // Disposal comes after all three writes, so closing with OK never drops a value.
        dispose();
    }

    /**
     * Cancel: closes the dialog and stores nothing.
     */
    @Action
    public void cancel() {
        dispose();
    }

    private void initComponents() {
        ResourceMap resourceMap = Application.getInstance(NorteRaApp.class).getContext().getResourceMap(PreferencesDialog.class);
        // The strings passed to get below must match the names of this class's @Action methods,
        // because the map is built from them for this instance.
        ActionMap actionMap = Application.getInstance(NorteRaApp.class).getContext().getActionMap(PreferencesDialog.class, this);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setModal(true);
        setName("preferencesDialog"); // NOI18N
        setTitle(resourceMap.getString("title"));

        // A single column, so each label sits directly above the field it names and the check box
        // comes last.
        JPanel fieldsPanel = new JPanel(new GridLayout(0, 1, 0, 4));
        fieldsPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        playCmdField = new JTextField(40);
        playCmdField.setName("playCmdField"); // NOI18N
        saveCmdField = new JTextField(40);
        saveCmdField.setName("saveCmdField"); // NOI18N
        showFileDialogCheckBox = new JCheckBox(resourceMap.getString("showFileDialogCheckBox.text"));
        showFileDialogCheckBox.setName("showFileDialogCheckBox"); // NOI18N
        fieldsPanel.add(new JLabel(resourceMap.getString("playCmdLabel.text")));
        fieldsPanel.add(playCmdField);
        fieldsPanel.add(new JLabel(resourceMap.getString("saveCmdLabel.text")));
        fieldsPanel.add(saveCmdField);
        fieldsPanel.add(showFileDialogCheckBox);

        JButton okButton = new JButton();
        okButton.setAction(actionMap.get("storePreferences")); // NOI18N
        okButton.setName("okButton"); // NOI18N
        JButton cancelButton = new JButton();
        cancelButton.setAction(actionMap.get("cancel")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        // Enter presses OK, which stores the values rather than cancelling.
        getRootPane().setDefaultButton(okButton);

        getContentPane().add(fieldsPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
    }

    private JTextField playCmdField;
    private JTextField saveCmdField;
    private JCheckBox showFileDialogCheckBox;
}
