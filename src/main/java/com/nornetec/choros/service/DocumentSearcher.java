/*
 * Runs XPath queries against one DOM Document held for the searcher's lifetime and returns the
 * result as a string, a single node, an immutable node list or an element. Each overload without a
 * node argument searches from the document root by delegating to its node-taking counterpart.
 * Every query compiles its expression anew, and any compile or evaluation error is rethrown as an
 * unchecked RuntimeException.
 */
package com.nornetec.choros.service;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocumentSearcher {

  private static final Logger log = LoggerFactory.getLogger(DocumentSearcher.class);

  @Nonnull
  private final XPath xPath;
  @Nonnull
  private final Document document;

  /**
   * Convenience searcher class for extracting information from DOM Document
   */
  public DocumentSearcher(@Nonnull Document document) {
    this.document = document;
    // One XPath object is created per searcher and reused to compile every expression passed to
    // the query methods.
    xPath = XPathFactory.newInstance().newXPath();
  }

  @Nullable
  public String xpath(@Nonnull String path) {
    return xpath(document, path);
  }

  @Nullable
  public String xpath(@Nullable Node node, @Nonnull String path) {
    // A null start node short-circuits to null without compiling the path, so a missing parent
    // from an earlier lookup can be chained in directly.
    if (node == null) {
      return null;
    }
    try {
      XPathExpression expression = xPath.compile(path);
      // STRING evaluation yields the XPath string value, so a path that matches nothing gives an
      // empty string rather than null.
      return (String) expression.evaluate(node, XPathConstants.STRING);
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }
  }

  @Nullable
  public Node node(@Nonnull String path) {
    return node(document, path);
  }

  @Nullable
  public Node node(@Nonnull Node parent, @Nonnull String path) {
    try {
      XPathExpression expression = xPath.compile(path);
      // NODE evaluation returns the first match in document order, or null when nothing matches.
      return (Node) expression.evaluate(parent, XPathConstants.NODE);
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }
  }

  @Nonnull
  public ImmutableList<Node> nodes(@Nonnull String path) {
    return nodes(document, path);
  }

  @Nonnull
  public ImmutableList<Node> nodes(@Nonnull Node parent, @Nonnull String path) {
    try {
      XPathExpression expression = xPath.compile(path);
      // The live NodeList is copied into an ImmutableList, so callers get a fixed snapshot that is
      // empty when nothing matches.
      NodeList nodes = (NodeList) expression.evaluate(parent, XPathConstants.NODESET);
      ImmutableList.Builder<Node> nodeBuilder = ImmutableList.builder();
      for (int i = 0; i < nodes.getLength(); ++i) {
        nodeBuilder.add(nodes.item(i));
      }
      return nodeBuilder.build();
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }
  }

  @Nullable
  public Element element(@Nonnull String path) {
    Node node = node(path);
    // A match that is not an element, such as an attribute or text node selected by the path, is
    // reported as null just like no match.
    return node instanceof Element ? (Element) node : null;
  }

}
