/*
 * Runs XPath expressions against the DOM document given at construction, returning a string, a
 * single node, an immutable list of nodes or an element. Each overload without a node argument
 * passes the stored document as the context to its node overload. Every call compiles the
 * expression anew and rethrows a compile or evaluation failure as a RuntimeException.
 */
package com.nornetec.arielle.util;

import com.google.common.collect.ImmutableList;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocumentSearcher {

  /**
   * One XPath instance is shared by every call made on this searcher.
   */
  private final XPath xPath;
  private final Document document;

  public DocumentSearcher(Document doc) {
    this.document = doc;
    xPath = XPathFactory.newInstance().newXPath();
  }

  public String xpath(String path) {
    return xpath(document, path);
  }

  public String xpath(Node node, String path) {
    // A null context returns null at once instead of being evaluated.
    if (node == null) {
      return null;
    }
    try {
      // Plain evaluate returns the XPath string value of the result, such as the text of the first
      // matching node, or an empty string when nothing matches.
      return xPath.compile(path).evaluate(node);
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }
  }

  public Node node(String path) {
    return node(document, path);
  }

  public Node node(Node node, String path) {
    try {
      return (Node) xPath.compile(path).evaluate(node, XPathConstants.NODE);
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }
  }

  public ImmutableList<Node> nodes(String path) {
    return nodes(document, path);
  }

  public ImmutableList<Node> nodes(Node node, String path) {
    try {
      NodeList list = (NodeList) xPath.compile(path).evaluate(node, XPathConstants.NODESET);
      ImmutableList.Builder<Node> nodes = ImmutableList.builder();
      // Copies the live NodeList into an immutable list in document order. An empty match gives an
      // empty list.
      for (int i = 0; i < list.getLength(); i++) {
        nodes.add(list.item(i));
      }
      return nodes.build();
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }
  }

  public Element element(String xpath) {
    Node node = node(xpath);
    // Gives null when nothing matches and when the match is not an element, such as an attribute
    // or text node.
    return (node instanceof Element) ? (Element) node : null;
  }
}
