/*
 * Walks a Jackson JSON tree depth-first and flattens each boolean, number or string leaf into a
 * map entry. The key is made from the path of field names and array indexes that leads to the
 * leaf. One mutable path list is shared by the recursion: each step pushes a segment before
 * descending and pops it afterwards, so siblings start from the same prefix. The map is rendered
 * as Properties or as key=value text.
 */
package com.nornetec.arielle.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class JsonFlattener {

  public static Properties getProps(JsonNode jsonNode) {
    Properties props = new Properties();
    ImmutableMap<FlatKey, Object> map = getMap(jsonNode);
    for (Map.Entry<FlatKey, Object> e : map.entrySet()) {
      // Every value, boolean and number included, is turned into its string form before being
      // stored.
      props.put(e.getKey().getPropsKey(), e.getValue()
          .toString() // As far as is see, props can always have string values so make all values
          // strings
      );
    }
    return props;
  }

  public static String getPropsString(JsonNode jsonNode) {
    StringBuilder builder = new StringBuilder(1024);
    ImmutableMap<FlatKey, Object> map = getMap(jsonNode);
    // Entries come out in the map's insertion order, which is document order, each written as
    // key=value and a newline.
    for (Map.Entry<FlatKey, Object> e : map.entrySet()) {
      builder.append(e.getKey().getPropsKey());
      builder.append('=');
      builder.append(e.getValue());
      builder.append('\n');
    }
    return builder.toString();
  }

  public static ImmutableMap<FlatKey, Object> getMap(JsonNode jsonNode) {
    // The path starts empty, so a scalar at the root gets a key built from an empty path.
    ArrayList<String> currentPath = new ArrayList<>(20);
    // ImmutableMap.Builder.build throws IllegalArgumentException if two leaves produce equal keys.
    ImmutableMap.Builder<FlatKey, Object> result = new ImmutableMap.Builder<>();
    handleNode(jsonNode, currentPath, result);
    return result.build();
  }


  private static void handleNode(JsonNode jsonNode, ArrayList<String> currentPath,
                                 ImmutableMap.Builder<FlatKey, Object> result) {
    switch (jsonNode.getNodeType()) {
      case ARRAY:
        // An empty array or object adds no entry at all.
        handleArray(jsonNode, currentPath, result);
        break;
      case BOOLEAN:
        result.put(FlatKey.of(currentPath), jsonNode.booleanValue());
        break;
      case NUMBER:
        result.put(FlatKey.of(currentPath), jsonNode.numberValue());
        break;
      case OBJECT:
        handleObject(jsonNode, currentPath, result);
        break;
      case STRING:
        result.put(FlatKey.of(currentPath), jsonNode.textValue());
        break;
      default:
        // Other node types are omitted from the map
        break;
    }
  }


  private static void handleArray(JsonNode jsonNode, ArrayList<String> currentPath,
                                  ImmutableMap.Builder<FlatKey, Object> result) {
    Iterator<JsonNode> iterator = jsonNode.elements();
    int i = 0;
    while (iterator.hasNext()) {
      JsonNode n = iterator.next();
      // Array positions become path segments: {"a":[{"b":1}]} yields the path a, 0, b with value
      // 1.
      currentPath.add(Integer.toString(i));
      handleNode(n, currentPath, result);
      // Popping restores the parent path. Without it the next element's index would be appended
      // after the previous one.
      currentPath.remove(currentPath.size() - 1);
      i++;
    }
  }


  private static void handleObject(JsonNode jsonNode, ArrayList<String> currentPath,
                                   ImmutableMap.Builder<FlatKey, Object> result) {
    Iterator<Map.Entry<String, JsonNode>> iterator = jsonNode.fields();
    while (iterator.hasNext()) {
      Map.Entry<String, JsonNode> e = iterator.next();
      currentPath.add(e.getKey());
      handleNode(e.getValue(), currentPath, result);
      // Removes the field name so the next field starts from the same parent path.
      currentPath.remove(currentPath.size() - 1);
    }
  }
}
