package nortera;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SaxHandler.java
 * Builds the live-stream tree while the list document is parsed. The document is a root element
 * holding group elements, each with a name attribute, each holding videoUnit elements with name,
 * url and image attributes.
 */
public class SaxHandler extends DefaultHandler {

    private DefaultMutableTreeNode root = new DefaultMutableTreeNode("Live streams");
    private DefaultMutableTreeNode group;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (qName.equals("group")) {
            // A group node holds the group's name, so the view treats it as "nothing selected".
            group = new DefaultMutableTreeNode(attributes.getValue("name"));
            root.add(group);
        } else if (qName.equals("videoUnit")) {
            group.add(new DefaultMutableTreeNode(new RaiVideoUnit(attributes.getValue("name"),
                    attributes.getValue("url"), attributes.getValue("image")), false));
        }
    }

    /**
     * Shows the parsed list in the tree.
     */
    public void loadListIntoTree(JTree tree) {
        tree.setModel(new DefaultTreeModel(root));
    }
}
