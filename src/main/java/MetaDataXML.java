/*
 * Reads a metadata XML file into a MetaDataList. read checks that the file exists, parses it with
 * external entities and DTDs switched off, and passes the species elements to processSpecies.
 * processSpecies sets the list's name, hints and database type, then hands the metadata elements
 * to processMetaData, which adds one member for each. Every rule broken in the file is thrown as
 * an Exception, which read turns into a dialog and a null result.
 */
import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MetaDataXML {

    MetaDataList mdl = null;
    File xmlFile = null;

    // Constructor
    MetaDataXML(String filename) {
        xmlFile = new File(filename);
    }

    // Do the parsing of metadata.xml and return the resulting MetaDataList.
    MetaDataList read() {
        // First check the existence of the metadata.xml file.
        if (xmlFile.exists() == false) {
            // Returns before mdl is replaced, so getMetaDataList still gives the previous list, if
            // there is one.
            JOptionPane.showMessageDialog(I3SC.frame, "File " + xmlFile + " does not exist.");
            return null;
        }

        // Create a MetaDataList that will contain the xml information.
        mdl = new MetaDataList();
        mdl.setFileName(xmlFile.getAbsolutePath());

        // Start actual parsing of metadata.xml.
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or external DTDs.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // This feature is specific to Xerces; a factory lacking any of these features throws
            // ParserConfigurationException, which the catch below reports like a parse error.
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(xmlFile);
            Element root = doc.getDocumentElement();
            // Merges adjacent text nodes, so the first child read by getTagValue holds an
            // element's whole text.
            root.normalize();
            NodeList gList = doc.getElementsByTagName("species");
            this.processSpecies(gList);
        } catch (Exception e) {
            // Every validation failure thrown by the process methods ends here; e.toString puts
            // the exception class name in front of the message.
            JOptionPane.showMessageDialog(I3SC.frame, "An error was encountered while parsing " + xmlFile +
                    ".\n Message: " + e.toString() + ".");
            return null;
        }
        return mdl;
    }

    public MetaDataList getMetaDataList() {
        return mdl;
    }

    // Processes on species tag(s) and its children.
    private void processSpecies(NodeList gList) throws Exception {
        // Zero species elements fail here as well as two or more, so the loop below runs exactly
        // once.
        if (gList.getLength() != 1)
            throw new Exception("Metadata.xml allows only one species definition.");

        for (int i = 0; i < gList.getLength(); i++) {
            Node n = gList.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element el = (Element) n;
                String databaseTypeText = this.getTagValue("database", el);
                // The comparison is exact and case-sensitive on the trimmed text, so 'Dorsal Fin'
                // is rejected.
                if ((databaseTypeText.compareTo("whale tail") != 0) &&
                        (databaseTypeText.compareTo("dorsal fin") != 0) &&
                        (databaseTypeText.compareTo("generic") != 0))
                    throw new Exception("Unknown database type '" + databaseTypeText + "' found. " +
                            "Must be either 'whale tail', 'dorsal fin' or 'generic'.");
                // The database name comes from the species element's type attribute, while the
                // database type comes from its database child.
                mdl.setDatabaseName(el.getAttribute("type"));
                mdl.setStartHint(this.getTagValue("startHint", el));
                mdl.setFinishHint(this.getTagValue("finishHint", el));
                mdl.setDatabaseType(databaseTypeText);
                NodeList metaDataList = el.getElementsByTagName("metadata");
                processMetaData(metaDataList);
            }
        }
    }

    // Processes one or more metadata tags.
    private void processMetaData(NodeList gList) throws Exception {
        for (int i = 0; i < gList.getLength(); i++) {
            Node n = gList.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element el = (Element) n;
                // Pull out information about this metadata element.
                String type = this.getTagValue("type", el);
                String name = this.getTagValue("name", el);
                ArrayList<String> values = null;

                // The member code is 0 for yesno, 1 for number, 2 for smallmediumlarge and 3 for
                // enum; only enum members carry a value list.
                if (type.compareTo("enum") == 0) {
                    // We have a user defined metadata enum. We do check if the
                    // number of values is bigger than 1 however.
                    values = this.processType(name, el.getElementsByTagName("type"));
                    // The kind came from the first child of this same type element, so an enum
                    // holds the text enum followed by value elements. Two values such as small and
                    // big pass; a single value throws.
                    if (values.size() > 1)
                        mdl.addMember(name, 3, null, values);
                    else
                        throw new Exception("At least two members should be defined for enumerator '" + name +
                                "' in metadata.xml");
                } else if (type.compareTo("yesno") == 0)
                    mdl.addMember(name, 0, null, null);
                else if (type.compareTo("number") == 0)
                    mdl.addMember(name, 1, null, null);
                else if (type.compareTo("smallmediumlarge") == 0)
                    mdl.addMember(name, 2, null, null);
                else
                    throw new Exception("Unknown metadata type named '" + type + "' in metadata.xml");
            }
        }
    }

    /**
     * Requires exactly one type element under the metadata element and returns the trimmed text of
     * every value element inside it, in document order.
     */
    private ArrayList<String> processType(String name, NodeList gList) throws Exception {
        if (gList.getLength() != 1)
            throw new Exception("Metadata.xml allows only one type definition per enum element (" + name + ")");

        Node n = gList.item(0);
        if (n.getNodeType() != Node.ELEMENT_NODE)
            return null;

        return getTagMultipleValues("value", (Element) n);
    }

    private String getTagValue(String sTag, Element eElement) {
        if (eElement == null)
            return null;
        if (eElement.getElementsByTagName(sTag) == null)
            return null;
        if (eElement.getElementsByTagName(sTag).getLength() == 0)
            return null;
        // Only the first matching descendant counts, and only its first child node; surrounding
        // whitespace is trimmed, so '  generic ' gives 'generic'.
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        return nlList.item(0).getNodeValue().trim();
    }

    private ArrayList<String> getTagMultipleValues(String sTag, Element eElement) {
        if (eElement == null)
            return null;
        if (eElement.getElementsByTagName(sTag) == null)
            return null;
        if (eElement.getElementsByTagName(sTag).getLength() == 0)
            return null;
        NodeList nlList = eElement.getElementsByTagName(sTag);

        ArrayList<String> values = new ArrayList<>(nlList.getLength());
        // Each value contributes the trimmed text of its first child, so the list keeps document
        // order and may hold duplicates.
        for (int i = 0; i < nlList.getLength(); i++) {
            values.add(nlList.item(i).getChildNodes().item(0).getNodeValue().trim());
        }
        return values;
    }

}
