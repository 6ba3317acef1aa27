/*
 * Stores values in a tree keyed by lowercased path elements and looks them up by walking the same
 * tree. A Builder fills the tree through putPath, and build hands that tree to a RouteMap while
 * giving the builder a fresh root. copy returns a builder over a deep copy of the tree. Each Node
 * holds named children, one '?' child and an asterisk link that points back to the node itself, so
 * a value under a trailing '*' lives on the node before it. findPath tries an exact child first,
 * then the '?' child, and otherwise answers from the current node's asterisk.
 */
package com.e1c.core.net;

import com.e1c.base.BoxedValue;
import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.IReadList;
import com.e1c.core.Close;
import com.e1c.core.collection.En;
import com.e1c.core.io.Fn;
import com.e1c.core.text.Str;
import com.e1c.meta.Threadsafe;
import lombok.val;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Hierarchical map optimized for search routes based on request path
 * such as 'host/path/path2'.
 * Supports paths with wildcards.
 * Wildcards: '?' - equivalent of single element, '*' - greedy equivalent of many elements
 */
@Threadsafe
public class RouteMap<T> {

  public static <T> Builder<T> builder() {
    return new Builder<>();
  }

  protected final Node<T> roots;

  protected RouteMap(Node<T> roots) {
    this.roots = roots;
  }

  public Builder<T> copy() {
    Builder<T> b = builder();
    b.roots = this.roots.copy();
    return b;
  }

  /**
   * Static class. Can be shared between parallel builders
   */
  @Threadsafe
  public static class Builder<T> {
    /**
     * Read once by build and then replaced, so later puts go into a new tree and never reach a map
     * already built.
     */
    protected volatile Node<T> roots = new Node<T>();

    public synchronized RouteMap<T> build() {
      val v = this.roots;
      this.roots = new Node<T>(); // Выкидываем ссылку, дальнейшие изменения не разрешены
      return new RouteMap<>(v);
    }

    public final T putPath(String path, T value) {
      val items = Str.split(path, Fn::isFileSeparator);
      return this.putPath(items, value);
    }

    /**
     * Walks or creates one node per non-empty item and returns the previous value of the final
     * node. '+' stores on a '?' child that becomes its own asterisk, so it matches one or more
     * elements: "files/+" matches "files/a/b" but not "files".
     */
    public synchronized T putPath(Iterable<String> path, T value) {
      Node<T> cur = this.roots;
      Node<T> node = null;
      val old = BoxedValue.of((T)null);
      char greedy = 0;
      boolean addAsterisk = false;

      for (var item: path) {
        if (item == null || item.isEmpty())
          continue;

        item = item.toLowerCase();
        // The check runs before the next item is handled, so any non-empty item after '*' or '+'
        // throws, while trailing empty items are skipped first and pass.
        if (greedy != 0)
          throw new IllegalArgumentException("Greedy wildcard '" + greedy + "' can be set at the end of path only.");

        val ch = this.getSingleChar(item);
        if (ch == '*') {
          greedy = ch;
          node = cur.getOrCreateAsterisk();

        } else if (ch == '+') {
          greedy = ch;
          node = cur.getOrCreateQuestion();
          addAsterisk = true;

        } else if (ch == '?') {
          node = cur.getOrCreateQuestion();

        } else {
          node = cur.getOrCreate(item);
        }

        old.value = node.value;
        cur = node;
      }

      if (addAsterisk) {
        node = cur.getOrCreateAsterisk();
        old.value = node.value;
      }

      // Если путь пустой, добавляем '*'
      if (node != null) {
        node.value = value;
        return old.value;

      } else {
        // The root's asterisk is the root itself, so an empty path sets the value held on the
        // root.
        return this.putPath(Collections.singletonList("*"), value);
      }
    }

    /**
     * Any other length gives 0, so an item such as "**" becomes a plain named child.
     */
    protected final char getSingleChar(String item) {
      if (item.length() != 1)
        return 0;
      return item.charAt(0);
    }
  }

  public final T findPath(Iterable<String> items) {
    return this.findPath(En.fromIter(items));
  }

  public final T findPath(String[] items) {
    return this.findPath(En.fromArray(items));
  }

  public final T findPath(IReadList<String> path) {
    return this.findPath(path.getEnumeration());
  }

  public final T findPath(Enumerable<String> path) {
    var en = path.getEnumeration();
    try {
      return this.findPath(en);
    } finally {
      // The enumeration is closed even when the lookup throws.
      Close.closeOne(en);
    }
  }

  public T findPath(Enumeration<String> path) {
    Node<T> node = null;
    Node<T> cur = this.roots;
    Node<T> asterisk = null;

    while (path.hasMoreElements()) {
      var item = path.nextElement();
      if (item.isEmpty())
        continue;

      item = item.toLowerCase();
      node = cur.children.get(item);
      if (node == null) {
        var next = cur.question;
        if (next == null) {
          next = cur.asterisk;
          if (next != null)
            return next.value;
          return null;
        } else {
          node = next;
          // Keeps the last asterisk passed while following a '?' branch, so it can answer when the
          // path ends on a node without a value.
          if (cur.asterisk != null)
            asterisk = cur.asterisk;
        }
      }

      cur = node;
    }

    // node stays null only when no non-empty item was read, so the root's asterisk decides the
    // result.
    if (node == null) {
      node = cur.asterisk;
      if (node != null)
        return node.value;
      return null;

    } else {
      if (node.value == null) {
        var next = node.asterisk;
        if (next != null)
          return next.value;

        if (asterisk != null)
          return asterisk.value;
      }

      return node.value;
    }
  }

  public final T findPath(String path) {
    // Splits only on '/', whereas putPath(String) splits with Fn::isFileSeparator.
    return this.findPath(Str.lazySplit(path, '/'));
  }

  protected static class Node<T> {
    public Map<String, Node<T>> children = Collections.emptyMap();
    public Node<T> question = null;
    public Node<T> asterisk = null;
    public T value;

    public final Node<T> getOrCreate(String item) {
      // Identity check against the shared empty map: the first insertion swaps in a private
      // HashMap.
      if (this.children == Collections.EMPTY_MAP)
        this.children = new HashMap<>();

      return this.children.compute(item, (k,v) -> {
        if (v == null)
          return new Node<>();
        return v;
      });
    }

    public final Node<T> getOrCreateAsterisk() {
      if (this.asterisk == null)
        this.asterisk = this;
      return this.asterisk;
    }

    public final Node<T> getOrCreateQuestion() {
      if (this.question == null)
        this.question = new Node<>();
      return this.question;
    }

    public Node<T> copy() {
      val copy = new Node<T>();
      copy.question = this.question != null ? this.question.copy() : null;
      // The '*' node is the owner node itself, so the copy must refer to itself as well
      copy.asterisk = this.asterisk == this ? copy : this.asterisk != null ? this.asterisk.copy() : null;
      // An empty children map stays the shared empty map; otherwise every child is copied
      // recursively into a new map, so the copy shares no nodes with the original.
      copy.children = this.children;
      copy.value = this.value;

      if (this.children != Collections.EMPTY_MAP) {
        copy.children = new HashMap<>();
        this.children.forEach((k,v) -> {
          copy.children.put(k, v.copy());
        });
      }

      return copy;
    }
  }
}
