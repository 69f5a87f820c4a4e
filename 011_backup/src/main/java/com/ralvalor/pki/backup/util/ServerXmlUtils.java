/*
 * Parses a Tomcat server.xml into a single static DOM document and answers queries against it.
 * loadServerXml must therefore run before getAnHTTPSPort, and the file loaded most recently is the
 * one every later query sees.
 */
package com.ralvalor.pki.backup.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 读取Tomcat的server.xml
 */
public class ServerXmlUtils {

    private static Document document;

    private ServerXmlUtils() {
    }

    public static void loadServerXml(String path) throws Exception {
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
    }

    /**
     * 已加载的server.xml中第一个HTTPS连接器（SSLEnabled="true"或scheme="https"）的端口，没有时返回null
     */
    public static String getAnHTTPSPort() {
        NodeList connectors = document.getElementsByTagName("Connector");
        // Connectors are checked in document order. With the test server.xml, the plain 8090
        // connector is skipped and 8490 is returned. A matching connector without a port attribute
        // yields "", because getAttribute returns an empty string for an absent attribute.
        for (int i = 0; i < connectors.getLength(); i++) {
            Element connector = (Element) connectors.item(i);
            if ("true".equalsIgnoreCase(connector.getAttribute("SSLEnabled"))
                    || "https".equalsIgnoreCase(connector.getAttribute("scheme"))) {
                return connector.getAttribute("port");
            }
        }
        return null;
    }
}
