package com.nornetec.arielle.util;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class XmlUtil {
  private static final Logger log = LoggerFactory.getLogger(XmlUtil.class);

  /**
   * Creates new {@linkplain Document} instance.
   * 
   * @return a new {@linkplain Document} instance
   */
  public static Document newDocument() {
    DocumentBuilder docBuilder = getDocumentBuilder();
    return docBuilder.newDocument();
  }

  /**
   * Creates new {@linkplain Document} instance with root element of {@code rootNodeName} type.
   * 
   * @param rootNodeName name of the root node of the document
   * @return a new {@linkplain Document} instance
   */
  public static Document newDocument(String rootNodeName) {
    Document doc = newDocument();
    addElement(doc, rootNodeName);
    return doc;
  }

  /**
   * Takes XML as a string and builds a {@linkplain Document} object.
   * 
   * @param xmlString the XML in string form
   * @return {@linkplain Document} instance matching the xml string
   * @throws RuntimeException in case the input is not valid XML
   */
  public static Document stringToDocument(String xmlString) {
    try {
      DocumentBuilder documentBuilder = getDocumentBuilder();
      Document document = documentBuilder.parse(new InputSource(new StringReader(xmlString)));
      return document;
    } catch (IOException e) {
      // The whole input string is put into the exception message, so large input gives large
      // messages.
      throw new RuntimeException("Parsing xml " + xmlString, e);
    } catch (SAXException e) {
      throw new RuntimeException("Parsing xml " + xmlString, e);
    }
  }

  /**
   * Takes XML as InputStream and builds a {@linkplain Document} object.
   * 
   * @param stream {@linkplain InputStream} containing some XML
   * @return {@linkplain Document} instance matching the xml
   * @throws RuntimeException in case the input is not valid XML
   */
  public static Document streamToDocument(InputStream stream) {
    try {
      DocumentBuilder documentBuilder = getDocumentBuilder();
      Document document = documentBuilder.parse(new InputSource(stream));
      return document;
    } catch (IOException e) {
      throw new RuntimeException("Parsing xml stream", e);
    } catch (SAXException e) {
      throw new RuntimeException("Parsing xml stream", e);
    }
  }

  public static Document byteArrayToDocument(byte[] xmlBytes) {
    try {
      DocumentBuilder documentBuilder = getDocumentBuilder();
      Document document = documentBuilder.parse(new InputSource(new ByteArrayInputStream(xmlBytes)));
      return document;
    } catch (IOException | SAXException e) {
      // Only the length goes into the message, not the content, unlike stringToDocument.
      throw new RuntimeException("Parsing xml " + xmlBytes.length + " bytes failed", e);
    }
  }

  /**
   * Converts the XML into a string.
   * 
   * @param document an XML document
   * @return XML represented as a string
   * @throws RuntimeException in case transforming the document fails
   */
  public static String documentToString(Node document) {
    try {
      StringWriter writer = new StringWriter();
      StreamResult result = new StreamResult(writer);
      DOMSource source = new DOMSource(document);
      Transformer transformer = XmlUtil.getTransformerPretty();
      transformer.transform(source, result);
      return writer.toString();
    } catch (TransformerException te) {
      throw new RuntimeException("Generating xml", te);
    }
  }

  public static void documentToStream(Document document, OutputStream out) {
    try {
      StreamResult result = new StreamResult(out);
      DOMSource source = new DOMSource(document);
      Transformer transformer = XmlUtil.getTransformerPretty();
      transformer.transform(source, result);
    } catch (TransformerException te) {
      throw new RuntimeException("Generating xml", te);
    }
  }

  public static byte[] documentToByteArray(Node document) {
    try {
      final int initialBufferSize = 2048;
      ByteArrayOutputStream writer = new ByteArrayOutputStream(initialBufferSize);
      StreamResult result = new StreamResult(writer);
      DOMSource source = new DOMSource(document);
      Transformer transformer = XmlUtil.getTransformerPretty();
      transformer.transform(source, result);
      return writer.toByteArray();
    } catch (TransformerException te) {
      throw new RuntimeException("Generating xml", te);
    }
  }

  /**
   * Returns the unique child element named {@link localName} amongst the element's immediate child
   * elements.
   * 
   * @param parent Element which immediate unique child is searched.
   * @param localName Name of the immediate unique child.
   * @return Unique immediate child
   * @throws IllegalArgumentException Child not found or not unique.
   */
  public static Element getSingleChildElement(Element parent, String localName) {
    // Unlike findSingleChildElement, any second match throws, even when its text is the same.
    Element found = null;
    // Matches on getNodeName, which includes any namespace prefix, so "ns:item" does not match
    // "item".
    for (Element element : getElementChildren(parent)) {
      boolean isNameMatch = element.getNodeName().equals(localName);

      if (isNameMatch) {
        if (found != null) {
          throw new IllegalArgumentException("Multiple elements with name " + localName + " under element "
              + parent.getNodeName());
        }

        found = element;
      }
    }

    if (found == null) {
      throw new IllegalArgumentException("Element " + parent.getNodeName() + " does not have child with name "
          + localName);
    }

    return found;
  }

  /**
   * Returns the unique child element named {@link name} amongst the child element of {@link parent}
   * element, or null if the child is not found.
   * 
   * @param parent Element which immediate unique child is searched.
   * @param name Name of the immediate unique child.
   * @return Unique immediate child or null if child not found.
   * @throws IllegalArgumentException Children are not unique.
   */
  public static Element findSingleChildElement(Element parent, String name) {
    Element found = null;
    // A null parent throws NullPointerException here; only findSingleChildElement callers that
    // check for null first, such as getTrimmedChildContentOrEmpty, accept one.
    final NodeList nodeList = parent.getChildNodes();

    for (int i = 0; i < nodeList.getLength(); i++) {
      Node node = nodeList.item(i);
      if (isElement(node)) {
        boolean isNameMatch = node.getNodeName().equals(name);
        if (isNameMatch) {
          // Only check for multiples if more than one child element exists within the parent.
          if (found != null) {
            // A duplicate is tolerated only when its trimmed text equals the first match's; the
            // first element found is kept and later equal ones are skipped with a warning, so a
            // duplicate with different text still throws.
            if (getTrimmedTextOrEmpty(found).equals(getTrimmedTextOrEmpty((Element) node))) {
              // Evidently the data is the same so we can ignore it.
              log.warn("Multiple nodes with same name ({}) and value found ({}), ignoring subsequent entries", node
                  .getNodeName(), getTrimmedTextOrEmpty(found));
            } else {
              throw new IllegalArgumentException("Multiple elements with name " + name + " under element "
                  + parent.getNodeName());
            }
          } else {
            found = (Element) node;
          }
        }
      }
    }

    // Null when no child element has this name.
    return found;
  }

  /**
   * Method returns True if node is {@link Element}.
   * 
   * @param node A node.
   * @return True if node is {@link Element}.
   */
  public static boolean isElement(Node node) {
    return (node.getNodeType() == Node.ELEMENT_NODE);
  }

  /**
   * Returns immediate {@link Element} child elements of node.
   * 
   * @param parent Parent of the queried elements.
   * @return All child {@link Element}s
   */
  public static ImmutableList<Element> getElementChildren(Element parent) {
    NodeList children = parent.getChildNodes();

    return findImmutableListOfElements(children);
  }

  /**
   * Returns the {@link nodeList} as a list of {@link Node}s.
   * 
   * @param nodeList Node list.
   * @return Copy of the {@code nodeList} as a list of {@link Node}s.
   */
  public static ImmutableList<Node> getImmutableList(final NodeList nodeList) {
    Builder<Node> result = new ImmutableList.Builder<Node>();
    for (int i = 0; i < nodeList.getLength(); i++) {
      Node child = nodeList.item(i);
      result.add(child);
    }
    return result.build();
  }

  /**
   * Returns all {@link Element}s which are in the nodeList.
   * 
   * @param nodeList Node list.
   * @return {@link Element}s which are in the nodeList.
   */
  public static ImmutableList<Element> findImmutableListOfElements(final NodeList nodeList) {
    Builder<Element> result = new ImmutableList.Builder<Element>();
    for (int i = 0; i < nodeList.getLength(); i++) {
      Node node = nodeList.item(i);
      if (isElement(node)) {
        result.add((Element) node);
      }
    }
    return result.build();
  }

  /**
   * Takes all nodes from nodeList and casts them as elements. Throws if some node is not an element
   * node.
   * 
   * @param nodeList {@link NodeList} which contains only {@link Element} {@link Node}s.
   * @return list of elements in nodeList.
   * @throws IllegalStateException In case nodeList contains a {@link Node} that is not an
   *         {@link Element}.
   */
  public static ImmutableList<Element> getImmutableListOfElements(final NodeList nodeList) {
    Builder<Element> result = new ImmutableList.Builder<Element>();
    for (int i = 0; i < nodeList.getLength(); i++) {
      Node node = nodeList.item(i);
      if (!isElement(node)) {
        throw new IllegalStateException("Expected an element node not " + node);
      }
      result.add((Element) node);
    }
    return result.build();
  }

  /**
   * Generates printable string (to error logs and messages) out of nodeList. The method will only
   * print 10 nodes.
   * 
   * @param nodeList a {@link NodeList} to print.
   * @return String representing elements of the nodeList.
   */
  public static String errorPrintNodeList(final NodeList nodeList) {
    List<Node> list = getImmutableList(nodeList);
    // Caps the message at the first 10 nodes so a large xpath result does not flood logs.
    if (list.size() > 10) {
      list = list.subList(0, 10);
    }
    return list.toString();
  }

  // =========================================================================================

  /**
   * Returns all child elements named name.
   * 
   * @param parent Parent element which children are searched.
   * @param name Name of the searched children.
   * @return Matching child elements.
   */
  public static ImmutableList<Element> getElementChildren(Element parent, String name) {
    Builder<Element> result = new ImmutableList.Builder<Element>();

    NodeList children = parent.getChildNodes();

    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (isElement(child)) {
        Element element = (Element) child;
        boolean isNameMatch = element.getNodeName().equals(name);
        if (isNameMatch) {
          result.add(element);
        }
      }
    }
    return result.build();
  }

  // =========================================================================================

  public static Transformer getTransformerPretty() throws TransformerFactoryConfigurationError,
      TransformerConfigurationException {
    final TransformerFactory transformerFactory = TransformerFactory.newInstance();
    final Transformer transformer = transformerFactory.newTransformer();
    // Keeps the XML declaration in the output, which normalizeXmlString and
    // documentToStringTestable then strip or reshape.
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    // Output property specific to the Xalan-based transformer shipped with the JDK; it sets the
    // indent width to 4 spaces.
    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
    transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "yes");
    return transformer;
  }

  public static DocumentBuilder getDocumentBuilder() {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Coalescing merges CDATA sections into the adjacent text nodes, so getTextContent and the
    // trimmed readers see a single run of text.
    factory.setCoalescing(true);

    // Do not resolve external entities or DTDs where the parser allows turning them off.
    try {
      // These features are parser specific; a parser that rejects one throws, and the remaining
      // setFeature calls in this block are then skipped.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (ParserConfigurationException e) {
      log.debug("External entity features not supported: {}", e.getMessage());
    }

    try {
      DocumentBuilder documentBuilder = factory.newDocumentBuilder();
      // Every handler only logs at trace level. Per SAX, returning from fatalError does not make
      // parsing continue, so malformed input still reaches the callers as a SAXException.
      documentBuilder.setErrorHandler(new ErrorHandler() {
        @Override
        public void warning(SAXParseException exception) throws SAXException {
          log.trace("warning in sax: {}", exception.getMessage());
        }

        @Override
        public void fatalError(SAXParseException exception) throws SAXException {
          log.trace("Fatal error ", exception);
        }

        @Override
        public void error(SAXParseException exception) throws SAXException {
          log.trace("Exception ", exception);
        }
      });

      return documentBuilder;
    } catch (ParserConfigurationException e) {
      // This should not occur.
      throw new RuntimeException(e);
    }
  }

  /**
   * Creates a new attribute.
   * 
   * @param document Document that will hold this node.
   * @param name The name of the attribute.
   * @param value The value associated with the {@code name}.
   * @return A new attribute {@link Attr} with the {@code name} and {@code value}.
   */
  public static Attr newAttribute(Document document, String name, String value) {
    Preconditions.checkNotNull(document);
    Preconditions.checkNotNull(name);
    Preconditions.checkNotNull(value);
    Attr attribute = document.createAttribute(name);
    attribute.setNodeValue(value);
    return attribute;
  }

  /**
   * Add new element to the document.
   * 
   * @param document The document to add the element to.
   * @param nodeLocalName The name of the added element.
   */
  public static Element addElement(Document document, String nodeLocalName) {
    Element element = document.createElement(nodeLocalName);
    // A Document accepts only one element child, so calling this on a document that already has a
    // root throws DOMException.
    document.appendChild(element);
    return element;
  }

  /**
   * Add a new child element to existing element.
   * 
   * @param parent
   * @param nodeLocalName
   */
  public static Element addElement(Element parent, String nodeLocalName) {
    try {
      // Creating through the parent's owner document lets appendChild accept the node; an element
      // from another document would be rejected.
      Element element = parent.getOwnerDocument().createElement(nodeLocalName);
      parent.appendChild(element);
      return element;
    } catch (DOMException e) {
      throw new RuntimeException("Adding element " + nodeLocalName + " to " + parent, e);
    }
  }

  /**
   * Add a new Text node to parent element.
   * 
   * @param parent
   * @param text
   */
  public static void addText(Element parent, String text) {
    Text textNode = parent.getOwnerDocument().createTextNode(text);
    parent.appendChild(textNode);
  }

  /**
   * Add a new Comment node to parent element.
   * 
   * @param parent
   * @param text
   */
  public static Comment addComment(Element parent, String text) {
    Comment comment = parent.getOwnerDocument().createComment(text);
    parent.appendChild(comment);
    return comment;
  }

  /**
   * Returns the root element of the doc, or throws if it does not have one.
   * 
   * @param doc XML document.
   * @return {@link Element} root element of the {@link doc} or throws
   *         {@link IllegalArgumentException}.
   * @throws IllegalArgumentException {@code doc} does not have single root element.
   */
  public static Element getRootElement(Document doc) {
    // Only element children count, so comments or processing instructions beside the root are
    // ignored.
    ArrayList<Element> elements = new ArrayList<Element>();
    NodeList children = doc.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (isElement(child)) {
        elements.add((Element) child);
      }
    }
    if (elements.size() == 0) {
      throw new IllegalArgumentException("Document does not have root element. Expected single element");
    }
    if (elements.size() > 1) {
      throw new IllegalArgumentException("Document has multiple root elements! Expected single element");
    }
    return elements.get(0);
  }

  /**
   * Return indicating whether or not the document has a root element with a particular name.
   * 
   * @param doc XML document.
   * @param rootNodeName The name to check.
   * @return True if the root element is found and has the name {@code rootNodeName}, otherwise
   *         false.
   */
  public static boolean isRootElement(Document doc, String rootNodeName) {
    // Throws IllegalArgumentException, not returning false, when the document lacks a single root
    // element.
    Element element = getRootElement(doc);
    return element.getNodeName().equals(rootNodeName);
  }

  /**
   * Find document root element with particular name.
   * 
   * @param doc XML document.
   * @param rootNodeName name of the searched root element.
   * @return {@link Element} root element or null.
   */
  public static Element findRootElement(Document doc, String rootNodeName) {
    // Throws, not returns null, when the document has no root or several roots; null only means
    // the single root has another name.
    Element element = getRootElement(doc);
    if (element.getNodeName().equals(rootNodeName)) {
      return element;
    }

    return null;
  }

  /**
   * Return the document root element or throws if it does not have one.
   * 
   * @param doc an XML document.
   * @param rootNodeName the expected name of the root element.
   * @return The root element of the document.
   * @throws IllegalArgumentException If the document does not have single root node or its name
   *         does not match {@link rootNodeName}.
   */
  public static Element getRootElement(Document doc, String rootNodeName) {
    Element element = getRootElement(doc);
    if (element.getNodeName().equals(rootNodeName)) {
      return element;
    }

    throw new IllegalArgumentException("Document has root node with unexpected name " + element.getNodeName()
        + ". Expected " + rootNodeName);
  }

  /**
   * Modifies the xmlString as follows: <li/> Replaces Windows line endings (\r\n) with Linux line
   * endings (\n) <li/> Removes newline characters (\n) from position after xml declaration ('?>')
   * 
   * @param xmlString the string to normalize
   * @return the normalized string
   */
  public static String normalizeXmlString(String xmlString) {
    xmlString = xmlString.replace("\r\n", "\n");
    // Only a declaration directly followed by a newline and an element is joined, so "<?xml
    // ...?>\n<root>" becomes "<?xml ...?><root>". The \r\n replacement has to run first or a
    // Windows line ending would stop this match.
    xmlString = xmlString.replace("?>\n<", "?><");
    return xmlString;
  }

  public static NodeList findNodesXpath(Node doc, String xpathString) {
    // A new XPath is built on every call because XPath objects are not thread-safe and this class
    // keeps no shared state.
    XPath xpath = XPathFactory.newInstance().newXPath();
    NodeList nodes;
    try {
      nodes = (NodeList) xpath.evaluate(xpathString, doc, XPathConstants.NODESET);
    } catch (XPathExpressionException e) {
      throw new RuntimeException(xpathString, e);
    }
    return nodes;
  }

  public static ImmutableList<Element> findElementsXpath(Node doc, String xpathString) {
    XPath xpath = XPathFactory.newInstance().newXPath();
    try {
      NodeList nodeList = (NodeList) xpath.evaluate(xpathString, doc, XPathConstants.NODESET);
      for (int i = 0; i < nodeList.getLength(); i++) {
        Node node = nodeList.item(i);
        // Every node is checked first, so the message can include the full result;
        // getImmutableListOfElements would only report the failing node.
        if (!(node instanceof Element)) {
          throw new IllegalStateException("Expected an element node not " + node + " as a result for xpath "
              + xpathString + ". Full result was " + errorPrintNodeList(nodeList));
        }
      }
      return getImmutableListOfElements(nodeList);
    } catch (XPathExpressionException e) {
      throw new RuntimeException(xpathString, e);
    }
  }

  public static ImmutableList<Element> findElementsXpath(XPathExpression xpath, Node doc) {
    try {
      NodeList nodeList = (NodeList) xpath.evaluate(doc, XPathConstants.NODESET);
      for (int i = 0; i < nodeList.getLength(); i++) {
        Node node = nodeList.item(i);
        if (!(node instanceof Element)) {
          throw new IllegalStateException("Expected an element node not " + node + " as a result for xpath " + xpath
              + ". Full result was " + errorPrintNodeList(nodeList));
        }
      }
      return getImmutableListOfElements(nodeList);
    } catch (XPathExpressionException e) {
      throw new RuntimeException(xpath.toString(), e);
    }
  }

  /**
   * Return the element found with xpathString. The xpath must evaluate to exactly one
   * <code>Element</code>.
   * 
   * @param doc
   * @param xpathString
   * @return the located node
   * @throws IllegalStateException in case of failure
   */
  public static Element findSingleElementXpath(Node doc, String xpathString) {
    XPath xpath = XPathFactory.newInstance().newXPath();
    try {
      NodeList nodes = (NodeList) xpath.evaluate(xpathString, doc, XPathConstants.NODESET);
      // Both zero and several matches throw here; findSingleOrNoElementXpath returns null on zero
      // instead.
      if (nodes.getLength() != 1) {
        throw new IllegalStateException("Wrong number of nodes found for xpath " + xpathString + ". Expected 1, but found "
            + nodes.getLength() + ". " + errorPrintNodeList(nodes));
      }
      Node singleNode = nodes.item(0);
      if (!(singleNode instanceof Element)) {
        throw new IllegalStateException("Expected element node for xpath " + xpathString + ". but found " + singleNode);
      }
      return (Element) singleNode;
    } catch (XPathExpressionException e) {
      throw new RuntimeException(xpathString, e);
    }
  }

  /**
   * Return the element found with xpathString. The xpath must evaluate to at most one
   * <code>Element</code>. For no nodes found, null will be returned.
   * 
   * @param doc
   * @param xpathString
   * @return the located node or null.
   * @throws IllegalStateException in case of failure
   */
  public static Element findSingleOrNoElementXpath(Node doc, String xpathString) {
    XPath xpath = XPathFactory.newInstance().newXPath();
    try {
      NodeList nodes = (NodeList) xpath.evaluate(xpathString, doc, XPathConstants.NODESET);
      // More than one match throws even though the message says "Expected 1"; zero matches return
      // null below.
      if (nodes.getLength() > 1) {
        throw new IllegalStateException("Wrong number of nodes found for xpath " + xpathString + ". Expected 1, but found "
            + nodes.getLength() + ". " + errorPrintNodeList(nodes));
      }
      if (nodes.getLength() == 0) {
        return null;
      }
      Node singleNode = nodes.item(0);
      if (!(singleNode instanceof Element)) {
        throw new IllegalStateException("Expected element node for xpath " + xpathString + ". but found " + singleNode);
      }
      return (Element) singleNode;
    } catch (XPathExpressionException e) {
      throw new RuntimeException(xpathString, e);
    }
  }

  /**
   * @param element
   * @return true if the element is not null and is not empty, false otherwise
   */
  public static boolean elementIsNotEmpty(Element element) {
    // Text content covers all descendants, so an element holding only child elements with text
    // counts as not empty.
    return element != null && StringUtils.isNotEmpty(element.getTextContent());
  }

  /**
   * Return string of the document AND NORMALIZE THE LINE BREAKS TO BE SET AS COMMON XML FORMAT. In
   * OS Windows new document has different \r\n line breaks.
   * 
   * @return
   * @throws RuntimeException in case of failure
   */
  public static String documentToStringTestable(Document doc) {
    // Line endings are normalized before the standalone attribute is removed, so the result
    // compares equally on Windows and Linux.
    return XmlUtil.documentToString(doc).replace("\r\n", "\n").replace(" standalone=\"no\"?>", "?>");
  }

  /**
   * Packs the contents of xml into a byte[].
   * 
   * @param xml is converted to string
   * @return xml as a string in deflate pack
   */
  public static byte[] pack(final String xml) {
    return pack(XmlUtil.stringToDocument(xml));
  }

  /**
   * Packs the contents of xml into a byte[].
   * 
   * @param xml is converted to string
   * @return xml as a string in deflate pack
   */
  public static byte[] pack(Node xml) {
    // The document is pretty printed before compression, so the packed bytes include the
    // indentation and XML declaration added by getTransformerPretty.
    final byte[] originalBytes = XmlUtil.documentToString(xml).getBytes(Charsets.UTF_8);

    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      final DeflaterOutputStream deflateStream = new DeflaterOutputStream(baos);
      deflateStream.write(originalBytes);
      // Closing finishes the deflate stream; baos is read only after that, otherwise the trailing
      // compressed data would be missing.
      deflateStream.close();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    final byte[] compressedBytes = baos.toByteArray();
    return compressedBytes;
  }

  /**
   * Reverses pack and returns the UTF-8 bytes of the XML text, not a Document.
   */
  public static byte[] unpack(final byte[] bytes) {
    // Use a buffer.
    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
    final InflaterOutputStream decompressor = new InflaterOutputStream(bos);
    final byte[] unpackedResult;

    try {
      decompressor.write(bytes);
      // Closing flushes the remaining inflated data into bos. Input that is not zlib data makes
      // write or close throw, and that is rethrown as RuntimeException.
      decompressor.close();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    unpackedResult = bos.toByteArray();
    return unpackedResult;
  }

  /**
   * Rescales number from base^exp units to base^requiredExp units one step at a time, so the value
   * is kept: 3.14 with base 10, exp 2, requiredExp 0 gives 314.0. Equal exponents return number
   * unchanged.
   */
  public static double changePrecision(int requiredExp, double number, int base, int exp) {
    while (exp > requiredExp) {
      number *= base;
      exp--;
    }
    while (exp < requiredExp) {
      number /= base;
      exp++;
    }
    return number;
  }

  /**
   * @param doubleValueElem as in &lt;doubleElem base="10" exp="2"&gt;
   *        &lt;num&gt;3.14&lt;/num&gt;&lt;/doubleElem&gt;
   * @param requiredExp exponent the result is expressed in
   * @return result = value * base^(exp - requiredExp)
   */
  public static double parseLegacyDoubleValuElem(Element doubleValueElem, final int requiredExp) {
    // getAttribute returns an empty string for a missing attribute, so a missing exp or base
    // throws NumberFormatException here.
    int exp = Integer.parseInt(doubleValueElem.getAttribute("exp"));
    int base = Integer.parseInt(doubleValueElem.getAttribute("base"));
    String content = doubleValueElem.getTextContent().trim();
    double num = Double.parseDouble(content);
    return changePrecision(requiredExp, num, base, exp);
  }

  /**
   * Unlike the overload with requiredExp, this returns the plain value num * base^exp, so 3.14
   * with base 10, exp 2 gives 314.0. A missing or non-numeric exp or base attribute throws
   * NumberFormatException.
   */
  public static double parseLegacyDoubleValuElem(Element doubleValueElem) {
    int exp = Integer.parseInt(doubleValueElem.getAttribute("exp"));
    int base = Integer.parseInt(doubleValueElem.getAttribute("base"));
    String content = doubleValueElem.getTextContent().trim();
    double num = Double.parseDouble(content);
    return num * Math.pow(base, exp);
  }

  private static int getIntValue(Node node, int roundTo) {
    // Returned unchanged as 0 when the text content is not a number.
    int intValue = 0;
    int expValue = 9;
    Node expNode = node.getAttributes().getNamedItem("exp");
    if (expNode != null) {
      try {
        expValue = Integer.parseInt(expNode.getTextContent());
      } catch (NumberFormatException e) {
        // no-op - use the defaults
      }
    }
    try {
      Double doubleValue = Double.parseDouble(node.getTextContent());
      // The text is scaled by 10^(exp - 6), and exp defaults to 9 when the attribute is missing or
      // unparsable, so "2.5" with no exp gives 2.5 * 1000 = 2500.
      intValue = (int) Math.round(doubleValue * Math.pow(10, (expValue - 6)));
      // Rounds to a multiple of 10^roundTo, so with roundTo = 2, 2549 becomes round(25.49) * 100 =
      // 2500; roundTo = 0 leaves the value unchanged.
      intValue = (int) (Math.round(intValue / Math.pow(10, roundTo)) * Math.pow(10, roundTo));
    } catch (NumberFormatException e) {
      // no-op - use the defaults
    }
    return intValue;
  }

  /**
   * Rounds half up to the nearest int, so 313.5 gives 314.
   */
  public static int parseLegacyDoubleValuElemToInt(Element doubleValueElem, final int requiredExp) {
    return (int) Math.round(parseLegacyDoubleValuElem(doubleValueElem, requiredExp));
  }

  public static String getTrimmedTextOrEmpty(Element nameNode) {
    if (nameNode != null) {
      String textContent = nameNode.getTextContent();
      // Returns the trimmed text of the element and all its descendants joined together.
      return textContent.trim();
    }

    return "";
  }

  /**
   * @param nameNode is element whose text content as <code>long</code> is wanted.
   * @param defaultValue is the value that is returned if <code>nameNode</code> is
   *        <code>null</code> or if parsing <code>nameNode.getTextContent()</code> fails.
   * @return <code>nameNode</code>'s content as <code>long</code> or <code>defaultValue</code> if
   *         parsing the content fails or <code>nameNode</code> is <code>null</code>.
   */
  public static long getTrimmedLongOr(Element nameNode, long defaultValue) {
    if (nameNode != null) {
      String rawTextContent = nameNode.getTextContent();
      rawTextContent = rawTextContent.trim();
      // Empty or whitespace-only text gives defaultValue without logging; only non-numeric text is
      // logged.
      if (rawTextContent.length() > 0) {
        try {
          return Long.parseLong(rawTextContent);
        } catch (NumberFormatException e) {
          log.warn("Malformed long integer in element " + nameNode.getLocalName() + " text: '" + rawTextContent + "'", e);
          return defaultValue;
        }
      }
    }
    return defaultValue;
  }

  /**
   * @param nameNode is element whose text content as <code>boolean</code> is wanted.
   * @param defaultValue is the value that is returned if <code>nameNode</code> is
   *        <code>null</code> or if its trimmed text content is empty.
   * @return <code>nameNode</code>'s content as <code>boolean</code> or <code>defaultValue</code> if
   *         the content is empty or <code>nameNode</code> is <code>null</code>.
   */
  public static boolean getTrimmedBooleanOr(Element nameNode, boolean defaultValue) {
    if (nameNode != null) {
      String rawTextContent = nameNode.getTextContent();
      rawTextContent = rawTextContent.trim();
      if (rawTextContent.length() > 0) {
        // Any non-empty text other than "true" in any case gives false, not defaultValue.
        return Boolean.parseBoolean(rawTextContent);
      }
    }
    return defaultValue;
  }

  /**
   * @param nameNode is element whose text content as <code>int</code> is wanted.
   * @param defaultValue is the value that is returned if <code>nameNode</code> is
   *        <code>null</code> or if parsing <code>nameNode.getTextContent()</code> fails.
   * @return <code>nameNode</code>'s content as <code>int</code> or <code>defaultValue</code> if
   *         parsing the content fails or <code>nameNode</code> is <code>null</code>.
   */
  public static int getTrimmedIntOr(Element nameNode, int defaultValue) {
    if (nameNode != null) {
      String rawTextContent = nameNode.getTextContent();
      rawTextContent = rawTextContent.trim();
      if (rawTextContent.length() > 0) {
        try {
          // Parsed as a double and then truncated toward zero, so "3.9" gives 3 and "-3.9" gives
          // -3, and values outside the int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
          return new Double(rawTextContent).intValue();
        } catch (NumberFormatException e) {
          log.warn("Malformed integer in element " + nameNode.getLocalName() + " text: '" + rawTextContent + "'", e);
          return defaultValue;
        }
      }
    }
    return defaultValue;
  }

  /**
   * @param elementName to find connected to <code>storageDeviceNode</code>.
   * @param defaultValue is the value that is returned if element named <code>elementName</code> is
   *        not found directly connected to <code>storageDeviceNode</code> or if parsing the text
   *        content fails.
   * @return the content of <code>elementName</code> as <code>long</code>, or
   *         <code>defaultValue</code> if element not found or parsing fails.
   */
  public static long getLongOr(Element storageDeviceNode, String elementName, long defaultValue) {
    // Throws IllegalArgumentException when several children with this name have different text; a
    // missing child falls through to defaultValue.
    Element nameNode = XmlUtil.findSingleChildElement(storageDeviceNode, elementName);
    return getTrimmedLongOr(nameNode, defaultValue);
  }

  /**
   * @param elementName to find connected to <code>storageDeviceNode</code>.
   * @param defaultValue is the value that is returned if element named <code>elementName</code> is
   *        not found directly connected to <code>storageDeviceNode</code> or if its text content is
   *        empty.
   * @return the content of <code>elementName</code> as <code>boolean</code>, or
   *         <code>defaultValue</code> if element not found or its content is empty.
   */
  public static boolean getBooleanOr(Element storageDeviceNode, String elementName, boolean defaultValue) {
    // Throws IllegalArgumentException when several children with this name have different text; a
    // missing child falls through to defaultValue.
    Element nameNode = XmlUtil.findSingleChildElement(storageDeviceNode, elementName);
    return getTrimmedBooleanOr(nameNode, defaultValue);
  }

  public static String getTrimmedChildContentOrEmpty(Element startElement, String elementName) {
    if (startElement != null) {
      // A missing child gives an empty string through getTrimmedTextOrEmpty; conflicting
      // duplicates throw.
      Element nameNode = XmlUtil.findSingleChildElement(startElement, elementName);
      return getTrimmedTextOrEmpty(nameNode);
    }

    return "";
  }

  /**
   * @param startElement
   * @param xpath
   * @return the element's content with whitespace trimmed
   */
  public static String getTrimmedXpathContentOrEmpty(Element startElement, String xpath) {
    // Returns an empty string when the xpath matches nothing, and throws IllegalStateException
    // when it matches more than one node or a non-element.
    Element nameNode = XmlUtil.findSingleOrNoElementXpath(startElement, xpath);
    return getTrimmedTextOrEmpty(nameNode);
  }

  public static Element findOrCreateSingleChildElement(Element parentNode, String elementName) {
    // The child is looked up twice when it exists; a conflicting duplicate throws
    // IllegalArgumentException here before anything is created.
    if (XmlUtil.findSingleChildElement(parentNode, elementName) == null) {
      Element elem = parentNode.getOwnerDocument().createElement(elementName);
      parentNode.appendChild(elem);
      return elem;
    } else {
      return XmlUtil.findSingleChildElement(parentNode, elementName);
    }
  }
  
  public static void removeNode(Node node) {
    // A node without a parent, such as a detached node or the Document itself, throws
    // NullPointerException.
    node.getParentNode().removeChild(node);
  }
}
