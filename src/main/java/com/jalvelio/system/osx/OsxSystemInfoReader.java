package com.jalvelio.system.osx;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads macOS's SystemVersion.plist, the property list in /System/Library/CoreServices that names
 * the product, its version and its build. The folder is that one unless the system property
 * com.jalvelio.osx.coreservices.dir names another one.
 */
public class OsxSystemInfoReader {

    public static final String CORE_SERVICES_DIR_PROPERTY = "com.jalvelio.osx.coreservices.dir";

    private OsxSystemInfoReader() {
    }

    /**
     * The string entries of the plist's dictionary, such as ProductVersion=12.6.1.
     */
    public static Map<String, String> readFromCoreServices() throws IOException, ParserConfigurationException, SAXException {
        Path plist = Paths.get(System.getProperty(CORE_SERVICES_DIR_PROPERTY, "/System/Library/CoreServices"))
            .resolve("SystemVersion.plist");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The plist names Apple's DTD; it is not fetched.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Element dict = (Element) factory.newDocumentBuilder().parse(plist.toFile())
            .getDocumentElement().getElementsByTagName("dict").item(0);
        Map<String, String> values = new HashMap<>();
        String key = null;
        for (Node node = dict.getFirstChild(); node != null; node = node.getNextSibling()) {
            if ("key".equals(node.getNodeName())) {
                key = node.getTextContent();
            } else if ("string".equals(node.getNodeName()) && key != null) {
                values.put(key, node.getTextContent());
            }
        }
        return values;
    }
}
