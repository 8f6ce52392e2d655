/*
 * Builds a modal dialog whose texts all come from the resource map kept for this class: a bold
 * title row, three label and value rows, a description line and a Close button. The button is
 * bound by name to the closeAboutBox action. Closing the dialog by that button or by the window's
 * close box disposes it.
 */
package nortera;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * NorteRaAboutBox.java
 * The about box: the application's title, version, vendor, home page and description, all taken
 * from the resources.
 */
public class NorteRaAboutBox extends javax.swing.JDialog {

    public NorteRaAboutBox(java.awt.Frame parent) {
        super(parent);
        initComponents();
        // This must follow initComponents, because closeButton stays null until initComponents
        // creates it; Enter then runs closeAboutBox.
        getRootPane().setDefaultButton(closeButton);
    }

    @Action
    public void closeAboutBox() {
        dispose();
    }

    private void initComponents() {
        ResourceMap resourceMap = Application.getInstance(NorteRaApp.class).getContext().getResourceMap(NorteRaAboutBox.class);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setModal(true);
        setName("aboutBox"); // NOI18N
        setTitle(resourceMap.getString("title"));

        // With zero rows and two columns the grid adds a row for every two cells, so the order of
        // the add calls decides which cell is a label and which is a value.
        JPanel infoPanel = new JPanel(new GridLayout(0, 2, 10, 4));
        infoPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JLabel appTitleLabel = new JLabel(resourceMap.getString("Application.title"));
        appTitleLabel.setFont(appTitleLabel.getFont().deriveFont(java.awt.Font.BOLD, 16f));
        infoPanel.add(appTitleLabel);
        // The empty label fills the second cell of the title row, so each pair added in the loop
        // starts at column one.
        infoPanel.add(new JLabel());
        // One row a resource: its label, then its value.
        for (String key : new String[] {"version", "vendor", "homepage"}) {
            infoPanel.add(new JLabel(resourceMap.getString(key + "Label.text")));
            infoPanel.add(new JLabel(resourceMap.getString("Application." + key)));
        }

        JLabel appDescLabel = new JLabel(resourceMap.getString("appDescLabel.text"));
        appDescLabel.setBorder(BorderFactory.createEmptyBorder(0, 12, 12, 12));

        closeButton = new JButton();
        // The action is looked up by the string "closeAboutBox" in the action map built for this
        // instance from its @Action methods, so this string must match the method's name.
        closeButton.setAction(Application.getInstance(NorteRaApp.class).getContext().getActionMap(NorteRaAboutBox.class, this).get("closeAboutBox")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(closeButton);

        getContentPane().add(infoPanel, BorderLayout.NORTH);
        getContentPane().add(appDescLabel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Runs after every component is added, so the dialog is sized to fit all of them.
        pack();
    }

    private JButton closeButton;
}
