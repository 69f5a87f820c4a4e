/*
 * Edits a Tomcat server.xml by adding, replacing or removing Connector elements inside its first
 * Service element. Each public editing method first calls resolveServerXml, which parses the file
 * and keeps the document, file, Service element and its child list in fields. The node builders
 * and writeToXml then work on those fields, so every call on one instance overwrites the state
 * left by the previous call. After the DOM is saved, the static format method reads the file again
 * and re-indents it, and the result is written back to conf/server.xml.
 */
package com.ralvalor.pki.gmssl.tomcat.utils;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;
import com.ralvalor.pki.gmssl.core.utils.GMSSLFileUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 解析tomcat的server.xml解析器
 *
 */
class ServerXmlResolver {

    /**
     * Child list of the chosen Service element, set by resolveServerXml; the loops below walk it
     * by index while they replace or remove children.
     */
    private NodeList childNodes;

    private Element serviceItem;

    private Document doc;

    private File file;

    /**
     * Must run before buildNode or the create methods, because they create elements through doc.
     * It reads <tomcatPath>/conf/server.xml, for example /opt/tomcat/conf/server.xml, and keeps
     * only the first Service element found in document order; if the file has no Service, item(0)
     * is null and getChildNodes throws a NullPointerException.
     */
    private void resolveServerXml(String tomcatPath)
            throws Exception {
        DocumentBuilderFactory dbf  = DocumentBuilderFactory.newInstance();
        // This setting only takes effect when the parser validates against a DTD, so whitespace
        // text nodes can still show up among childNodes; the loops skip them because their node
        // name is never Connector.
        dbf.setIgnoringElementContentWhitespace(true);
        file = new File(tomcatPath + File.separator + "conf" + File.separator + "server.xml");
        DocumentBuilder db  = dbf.newDocumentBuilder();
        doc = db.parse(file);

        Element root = doc.getDocumentElement();
        NodeList service = root.getElementsByTagName("Service");
        serviceItem = (Element)service.item(0);
        childNodes = serviceItem.getChildNodes();
    }

    /**
     * An identity Transformer writes the modified DOM back over the same file that was parsed; the
     * output is not indented, so callers pass it through format afterwards.
     */
    private void writeToXml() throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        Source source = new DOMSource(doc);
        Result result = new StreamResult(file);
        transformer.transform(source, result);
    }

    /**
     * 为tomcat服务增加单向https端口
     * @param tomcatPath tomcat根目录
     * @param sslProtocol ssl协议
     * @param port 端口号
     * @throws Exception 处理异常
     */
    public void addTomcatHttpsPort(String tomcatPath, String sslProtocol, int port)
            throws Exception {
        addTomcatHttpsPort(tomcatPath, sslProtocol, port, false, false);
    }

    /**
     * 为tomcat服务增加双向https端口
     * @param tomcatPath tomcat根目录
     * @param sslProtocol ssl协议
     * @param port 端口号
     * @throws Exception 处理异常
     */
    public void addTomcatHttpsPortWithClientAuth(String tomcatPath, String sslProtocol, int port)
            throws Exception {
        addTomcatHttpsPort(tomcatPath, sslProtocol, port, false, true);
    }

    /**
     * 为tomcat服务增加双向https端口,采用jks密钥库
     * @param tomcatPath tomcat根目录
     * @param sslProtocol ssl协议(jks方式下不使用,固定为TLSV1.2)
     * @param port 端口号
     * @throws Exception 处理异常
     */
    public void addTomcatHttpsPortWithClientAuthByJKS(String tomcatPath, String sslProtocol, int port)
            throws Exception {
        addTomcatHttpsPort(tomcatPath, sslProtocol, port, true, true);
    }

    /**
     * 为tomcat服务增加https端口,采用jks密钥库
     * @param tomcatPath tomcat根目录
     * @param port 端口号
     * @throws Exception 处理异常
     */
    public void addTomcatHttpsPortWithJks(String tomcatPath, int port)
            throws Exception {
        addTomcatHttpsPort(tomcatPath, null, port, true, false);
    }

    /**
     * 为tomcat服务增加https端口
     * @param tomcatPath tomcat根目录
     * @param sslProtocol ssl协议
     * @param port 端口号
     */
    public void addTomcatHttpsPort(String tomcatPath, String sslProtocol, int port,
                                   boolean isJks, boolean isClientAuth)
            throws Exception {
        // Fills in the default keystore passwords and the file names server.keystore and
        // trust.keystore; these names become part of the keystore paths under conf/cert/<port>.
        addTomcatHttpsPort(tomcatPath, sslProtocol, port, isJks, isClientAuth,
                "password", "password", "server.keystore", "trust.keystore");
    }

    /**
     * 为tomcat服务增加https端口
     * @param tomcatPath tomcat根目录
     * @param sslProtocol ssl协议
     * @param port 端口号
     * @throws Exception 处理异常
     */
    public void addTomcatHttpsPort(String tomcatPath, String sslProtocol, int port,
                                   boolean isJks, boolean isClientAuth,
                                   String serverKeyStorePassword, String trustKeyStorePassword,
                                   String serverKeyStoreName, String trustKeyStoreName)
            throws Exception {
        // Re-parses the file on every call, so edits made by another instance or process since the
        // last call are picked up rather than overwritten with stale DOM state.
        resolveServerXml(tomcatPath);
        boolean replaced = false;
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            String nodeName = childNodes.item(i).getNodeName();
            if(nodeName.equalsIgnoreCase("Connector")){
                Element element = (Element) item;
                // Ports are compared as strings, so port 8443 matches port="8443"; a Connector
                // without a port attribute yields the empty string from getAttribute and never
                // matches.
                if(element.getAttribute("port").equalsIgnoreCase(String.valueOf(port))){
                    Element node = buildNode(isJks, port, sslProtocol, isClientAuth, serverKeyStorePassword,
                            trustKeyStorePassword, serverKeyStoreName, trustKeyStoreName);
                    // replaceChild puts the new Connector in the old one's position, so the child
                    // list keeps its length and the loop index stays valid.
                    serviceItem.replaceChild(node, element);
                    replaced = true;
                }
            }
        }
        // When no Connector already uses the port, the new one is appended as the last child of
        // the Service.
        if(!replaced){
            Element node = buildNode(isJks, port, sslProtocol, isClientAuth,
                    serverKeyStorePassword, trustKeyStorePassword, serverKeyStoreName, trustKeyStoreName);
            serviceItem.appendChild(node);
        }
        writeToXml();
        String xmlPath = tomcatPath + File.separator + "conf";
        // The file is written twice: once by writeToXml, then again with the indented text that
        // format produces from that first write.
        GMSSLX509Utils.writeFile(xmlPath, "server.xml", format(xmlPath + File.separator + "server.xml").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The isJks flag chooses the attribute set: with JKS, sslProtocol is ignored and fixed to
     * TLSV1.2; otherwise the given sslProtocol is used with BKS keystores.
     * addTomcatHttpsPortWithJks therefore passes null safely.
     */
    private Element buildNode(boolean isJks, int port, String sslProtocol, boolean isClientAuth,
                              String serverKeyStorePassword, String trustKeyStorePassword,
                              String serverKeyStoreName, String trustKeyStoreName) {
        Element connect = doc.createElement("Connector");
        Element node;
        if(isJks){
            node = createTLSHttpsElement(connect, port, isClientAuth,
                    serverKeyStorePassword, trustKeyStorePassword, serverKeyStoreName, trustKeyStoreName);
        }else{
            node = createSSLHttpsElement(connect, port, sslProtocol, isClientAuth,
                    serverKeyStorePassword, trustKeyStorePassword, serverKeyStoreName, trustKeyStoreName);
        }
        return node;
    }

    /**
     * 为tomcat服务增加http端口
     * @param tomcatPath tomcat根目录
     * @param port 端口号
     * @throws Exception 处理异常
     */
    public void addTomcatHttpPort(String tomcatPath, int port)
            throws Exception {
        // Same replace-or-append flow as the HTTPS variant, but the new Connector gets plain HTTP
        // attributes.
        resolveServerXml(tomcatPath);
        boolean replaced = false;
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            String nodeName = childNodes.item(i).getNodeName();
            if(nodeName.equalsIgnoreCase("Connector")){
                Element element = (Element) item;
                if(element.getAttribute("port").equalsIgnoreCase(String.valueOf(port))){
                    Element connect = doc.createElement("Connector");
                    Element node = createHttpElement(connect, port);
                    serviceItem.replaceChild(node, element);
                    replaced = true;
                }
            }
        }
        if(!replaced){
            Element connect = doc.createElement("Connector");
            Element node = createHttpElement(connect, port);
            serviceItem.appendChild(node);
        }
        writeToXml();
        String xmlPath = tomcatPath + File.separator + "conf";
        GMSSLX509Utils.writeFile(xmlPath, "server.xml", format(xmlPath + File.separator + "server.xml").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 为tomcat关闭端口,https端口同时删除其证书目录
     * @param tomcatPath tomcat根目录
     * @param port 端口号
     * @throws Exception 处理异常
     */
    public void closeTomcatPort(String tomcatPath, int port) throws Exception {
        // A Connector with a matching port is detached from the Service. If its scheme is https,
        // the keystore directory that the HTTPS builders point to is deleted as well.
        resolveServerXml(tomcatPath);
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            String nodeName = childNodes.item(i).getNodeName();
            if("Connector".equalsIgnoreCase(nodeName)){
                Element element = (Element) item;
                if(String.valueOf(port).equalsIgnoreCase(element.getAttribute("port"))){
                    if("https".equalsIgnoreCase(element.getAttribute("scheme"))){
                        // Builds the same directory used in the keystoreFile paths. For port 8443
                        // under /opt/tomcat, this is /opt/tomcat/conf/cert/8443.
                        String certPath = tomcatPath + File.separator
                                + "conf" + File.separator + "cert" + File.separator + port;
                        GMSSLFileUtils.deleteDirectory(certPath);
                    }
                    // Removing from the live child list shifts the later children down one index
                    // while the loop goes on.
                    serviceItem.removeChild(element);
                }
            }
        }
        writeToXml();
        String xmlPath = tomcatPath + File.separator + "conf";
        GMSSLX509Utils.writeFile(xmlPath, "server.xml", format(xmlPath + File.separator + "server.xml").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The connection timeout of 20000 is in milliseconds. redirectPort 8443 is fixed and does not
     * depend on which HTTPS ports were added.
     */
    private Element createHttpElement(Element connect, int port) {
        connect.setAttribute("port", String.valueOf(port));
        connect.setAttribute("protocol", "HTTP/1.1");
        connect.setAttribute("connectionTimeout", "20000");
        connect.setAttribute("redirectPort", "8443");
        return connect;
    }

    /**
     * Builds a non-JKS HTTPS Connector. Both stores are of type BKS and are loaded through the
     * provider named BC, and the TLS handshake is delegated to the class named in
     * sslImplementationName.
     */
    private Element createSSLHttpsElement(Element connect, int port, String sslProtocol, boolean isClientAuth,
                                          String serverKeyStorePassword, String trustKeyStorePassword,
                                          String serverKeyStoreName, String trustKeyStoreName) {
        connect.setAttribute("port", String.valueOf(port));
        connect.setAttribute("protocol", "org.apache.coyote.http11.Http11NioProtocol");
        connect.setAttribute("maxThreads", "150");
        connect.setAttribute("scheme", "https");
        connect.setAttribute("SSLEnabled", "true");
        connect.setAttribute("sslProtocol", sslProtocol);
        connect.setAttribute("secure", "true");
        connect.setAttribute("sslImplementationName",
                "com.ralvalor.pki.gmssl.tomcat.plugin.XDJAJSSEImplementation");
        // The path is relative to the Tomcat base directory. On a system using / as separator,
        // port 8443 gives conf/cert/8443/server.keystore.
        connect.setAttribute("keystoreFile", "conf/cert/" + port + File.separator + serverKeyStoreName);
        connect.setAttribute("keystorePass", serverKeyStorePassword);
        connect.setAttribute("keystoreProvider", "BC");
        connect.setAttribute("keystoreType", "BKS");
        connect.setAttribute("truststoreFile", "conf/cert/" + port + File.separator + trustKeyStoreName);
        connect.setAttribute("truststorePass", trustKeyStorePassword);
        connect.setAttribute("truststoreProvider", "BC");
        connect.setAttribute("truststoreType", "BKS");
        // Tomcat reads clientAuth="true" as requiring a client certificate, which makes the
        // connection two-way; "false" sets up one-way HTTPS.
        if(isClientAuth){
            connect.setAttribute("clientAuth", "true");
        }else{
            connect.setAttribute("clientAuth", "false");
        }
        return connect;
    }

    /**
     * Like the BKS builder, except that it uses the default JSSE implementation with JKS stores
     * and no explicit keystore provider.
     */
    private Element createTLSHttpsElement(Element connect, int port, boolean isClientAuth,
                                          String serverKeyStorePassword, String trustKeyStorePassword,
                                          String serverKeyStoreName, String trustKeyStoreName) {
        connect.setAttribute("port", String.valueOf(port));
        connect.setAttribute("protocol",
                "org.apache.coyote.http11.Http11NioProtocol");
        connect.setAttribute("maxThreads", "150");
        connect.setAttribute("scheme", "https");
        connect.setAttribute("SSLEnabled", "true");
        connect.setAttribute("sslProtocol", "TLSV1.2");
        connect.setAttribute("secure", "true");
        connect.setAttribute("keystoreFile", "conf/cert/" + port + File.separator + serverKeyStoreName);
        connect.setAttribute("keystorePass", serverKeyStorePassword);
        connect.setAttribute("keystoreType", "JKS");
        connect.setAttribute("truststoreFile", "conf/cert/" + port + File.separator + trustKeyStoreName);
        connect.setAttribute("truststorePass", trustKeyStorePassword);
        connect.setAttribute("truststoreType", "JKS");
        if(isClientAuth){
            connect.setAttribute("clientAuth", "true");
        }else{
            connect.setAttribute("clientAuth", "false");
        }
        return connect;
    }

    /**
     * Reads the file as UTF-8, parses it again and serializes it with the JDK's internal
     * XMLSerializer using a two-space indent and a line width of 65. It returns the text and does
     * not write the file itself. IOException is rethrown unchecked; parse failures come from
     * parseXmlFile already wrapped.
     */
    public static String format(String filePath) {
        try {
            File file = new File(filePath);
            String file2String = GMSSLFileUtils.fileToString(file, "utf-8");
            org.w3c.dom.Document document = parseXmlFile(file2String);
            OutputFormat format = new OutputFormat("xml", "UTF-8", true);
            format.setLineWidth(65);
            format.setIndenting(true);
            format.setIndent(2);
            Writer out = new StringWriter();
            XMLSerializer serializer = new XMLSerializer(out, format);
            serializer.serialize(document);
            return out.toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses a plain DocumentBuilder without the whitespace setting. Any parser exception, including
     * malformed XML, is wrapped in a RuntimeException, so format's callers see only unchecked
     * errors from parsing.
     */
    private static org.w3c.dom.Document parseXmlFile(String in) {
        try {
            DocumentBuilderFactory dbf  = DocumentBuilderFactory.newInstance();
            DocumentBuilder db  = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(in));
            return db.parse(is);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
