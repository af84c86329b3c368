/*
 * Wraps JAXP DOM parsing, XPath lookup and serialization in static helpers that share one parser
 * factory and one XPath object, both set up in the static block. Parsing and lookups log failures
 * and return null or NaN instead of throwing. createDocument and toXmlString pass their exceptions
 * on to the caller.
 */
package com.garralin.adf.gis.geodb.utils;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlUtil {
    private final static Logger log = LoggerFactory.getLogger(XmlUtil.class);

    private static DocumentBuilderFactory documentBuilderFactory;
    private static XPath xPath;
    static {
        // With disallow-doctype-decl turned on, every parser from this factory rejects input that
        // contains a DOCTYPE. If setting the feature fails, the stack trace is printed and the
        // factory is kept without it.
        try {
            documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        final XPathFactory factory = XPathFactory.newInstance();
        xPath = factory.newXPath();
    }

    public static Document createDocument() throws ParserConfigurationException {
        DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
        Document document = builder.newDocument();
        document.setXmlStandalone(true);// 设置document的standalone属性值
        return document;
    }

    public static Document readDocumentFromStr(String xmlStr){
        try {
            StringReader read = new StringReader(xmlStr);
            InputSource source = new InputSource(read);
            //创建具体的DocumentBuilder实例
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            //通过字符串内容构建一个Document实例
            return builder.parse(source);
        } catch(Exception ex) {
            // Any failure, including a rejected DOCTYPE or a null string, is logged with the input
            // text and yields null.
            log.error(xmlStr+" 读取失败",ex);
            return null;
        }
    }

    public static Element appendElement(Element parentEle, String name, String value) {
        // Creating the child through the parent's owner document keeps it in the same document, so
        // appendChild accepts it. A null value leaves the element empty, while "" sets empty text.
        Element element = parentEle.getOwnerDocument().createElement(name);
        if(value!=null){
            element.setTextContent(value);
        }
        parentEle.appendChild(element);
        return element;
    }

    public static Node findfirstNode(Node pNode, String xpath) {
        try {
            // NODE returns the first match in document order, or null when nothing matches. A
            // malformed expression is logged and also yields null.
            Node node=(Node)xPath.evaluate(xpath,pNode, XPathConstants.NODE);
            return node;
        } catch (Exception e) {
            log.error(xpath+" 查找异常",e);
            return null;
        }
    }

    public static NodeList findNodeList(Node pNode,String xpath){
        try {
            // No match gives an empty NodeList, while a malformed expression gives null after
            // logging.
            NodeList nodes = (NodeList)xPath.evaluate(xpath, pNode, XPathConstants.NODESET);
            return nodes;
        } catch (Exception e) {
            log.error(xpath+" 查找异常",e);
            return null;
        }
    }

    public static String findfirstNodeStringValue(Node pNode,String xpath){
        try {
            return (String) xPath.evaluate(xpath, pNode, XPathConstants.STRING);
        } catch (Exception e) {
            log.error(xpath+" 查找异常",e);
            return null;
        }
    }

    public static Double findfirstNodeDoubleValue(Node pNode,String xpath){
        try {
            // The XPath string value of a missing node is "", so absence gives NaN. "3.5" gives
            // 3.5, and text such as "abc" fails in Double.valueOf, is logged and also gives NaN.
            String s = (String)xPath.evaluate(xpath,pNode, XPathConstants.STRING);
            if(s==null||s.trim().length()==0){
                return Double.NaN;
            }
            return Double.valueOf(s);
        } catch (Exception e) {
            log.error(xpath+" 查找异常",e);
            return Double.NaN;
        }
    }

    public static Integer findfirstNodeIntValue(Node pNode,String xpath){
        try {
            // XPath number() yields NaN for a missing or non-numeric node, and NaN.intValue() is
            // 0, so absence reads as 0. A value of "7.9" is truncated to 7.
            Double d = (Double) xPath.evaluate(xpath, pNode, XPathConstants.NUMBER);
            if(d==null){
                return null;
            }
            return d.intValue();
        } catch (Exception e) {
            log.error(xpath+" 查找异常",e);
            return null;
        }
    }


    public static Double findfirstNodeBooleanValue(Node pNode,String xpath){
        try {
            // On a node-set path, the boolean is true when at least one node matches, so this
            // tests presence: an existing node gives 1.0 and a missing one gives 0.0.
            Boolean b = (Boolean)xPath.evaluate(xpath,pNode, XPathConstants.BOOLEAN);
            // The Double return follows XPath number(): true gives 1, false gives 0.
            return b == null ? null : (b ? 1.0 : 0.0);
        } catch (Exception e) {
            log.error(xpath+" 查找异常",e);
            return null;
        }
    }

    public static String toXmlString(Document document) throws TransformerException, UnsupportedEncodingException
    {
        TransformerFactory transFactory = TransformerFactory.newInstance();
        // The empty protocol lists stop the transformer from fetching external DTDs or stylesheets
        // during serialization.
        transFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        transFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        Transformer transformer = transFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "no");
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DOMSource domSource = new DOMSource(document);
        transformer.transform(domSource, new StreamResult(output));
        // Decoding the bytes with the same utf-8 charset the transformer wrote keeps non-ASCII
        // text intact. Setting INDENT to "no" leaves the markup unformatted.
        return output.toString("utf-8");
    }
}
