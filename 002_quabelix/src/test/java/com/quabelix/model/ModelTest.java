/*
 * Checks the model types without a window: Node trees built by tree, VectorProperties loaded from
 * and stored to byte streams, a child Model beneath a Template model, and Bookmark round trips
 * through the save format. Each test builds its own trees and properties through the two helpers.
 */
package com.quabelix.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.template.Template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Bookmarks, the node tree and the ordered properties, as a caller uses them.
 */
class ModelTest {

    static Model model() {
        Template template = new Template();
        template.init(new String[0]);
        return template.getModel();
    }

    /**
     * Builds menu holding node file and element about, where file holds open, save and node recent
     * with a.txt; the tests depend on this exact shape.
     */
    static Node<String> tree() {
        Node<String> root = new Node<>("menu");
        Node<String> file = new Node<>("file");
        file.addElement("open");
        file.addElement("save");
        Node<String> recent = new Node<>("recent");
        recent.addElement("a.txt");
        file.addNode(recent);
        root.addNode(file);
        root.addElement("about");
        return root;
    }

    @Test
    void nodeTreeFindsAndTransforms() {
        Node<String> root = tree();
        assertEquals("recent", root.findNode("recent").map(Node::getName).orElse(null));
        // The flattened order here is open, save, a.txt, about, giving lengths 4, 4, 5 and 5.
        assertEquals(List.of(4, 4, 5, 5), root.transform(String::length).getSubElements());
        assertEquals("a.txt", root.findElement(e -> e.endsWith(".txt")).orElse(null));
    }

    @Test
    void propertiesKeepTheirLinesAndNodes() throws Exception {
        VectorProperties props = new VectorProperties();
        props.load(new ByteArrayInputStream("# comment\nb=2\na=1\nmenu>old=x\n".getBytes(StandardCharsets.UTF_8)));
        props.setProperty("c", "3");
        // setProperty appends c at the end, and setPropertyAt then moves it to index 1; the
        // comment line counts as index 0, so c is stored right after it.
        props.setPropertyAt("c", "3", 1);
        // Writing the node replaces the menu entries: menu holds the names of its child nodes and
        // elements joined by commas, and the old menu>old key is dropped.
        props.setParamNode(tree(), false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        props.store(out, null);
        assertTrue(out.toString().startsWith("# comment\nc=3\nb=2\na=1\n"), out.toString());
        assertEquals("file,about", props.getParam("menu"));
        assertEquals("", props.getParam("menu>old"));
        // Read back, the node gives every element of the tree, nested ones included.
        assertEquals(List.of("open", "save", "a.txt", "about"), props.getParamNode("menu", false).getSubElements());
        props.setParam("a", null);
        // Setting null removes the key, and a missing key reads as an empty string.
        assertEquals("", props.getParam("a"));

        VectorProperties lines = new VectorProperties();
        // Loading stops at the line equal to the marker and returns it, so y after it is never
        // read.
        String stop = lines.load(new ByteArrayInputStream("x=Zo\u00c3\u00a9\n[end]\ny=1\n".getBytes(StandardCharsets.ISO_8859_1)), "[end]");
        assertEquals("[end]", stop);
        // The bytes written are the UTF-8 encoding of é, so the load reads the stream as UTF-8.
        assertEquals("Zoé", lines.getParam("x"));
        assertEquals("", lines.getParam("y"));
    }

    @Test
    void childModelWritesANodeAtTheLevelThatDefinesIt() {
        Model parent = model();
        parent.getSettings().setParamNode(tree(), false);
        Model child = new Model(parent, "child");
        Node<String> menu = new Node<>("menu");
        menu.addElement("help");
        // menu is already defined in the parent's settings, so the child writes it there and keeps
        // no copy of its own.
        child.setParamNode(menu, false);
        assertEquals("help", parent.getSettings().getParam("menu"));
        assertFalse(child.getSettings().containsKey("menu"));
        Node<String> own = new Node<>("own");
        own.addElement("x");
        // own exists at neither level, so it is written to the child alone.
        child.setParamNode(own, false);
        assertEquals("x", child.getSettings().getParam("own"));
        assertFalse(parent.getSettings().containsKey("own"));
    }

    @Test
    void bookmarksAreSavedAndReadBackWithTheirCounts() {
        Model model = model();
        Bookmark bookmark = new Bookmark("5&6", value -> "points " + value);
        assertEquals("points 5&6", bookmark.getName());
        // getValue counts an access, and the copy made next carries that count of 1.
        bookmark.getValue();
        // The save format keeps the raw value, & included, together with the access count and the
        // creation time.
        Bookmark copy = Bookmark.fromSaveFormat(bookmark.toSaveFormat(), null);
        assertEquals("5&6", copy.getRawValue());
        assertEquals(1, copy.getAccessCount());
        assertEquals(bookmark.getCreatedTime(), copy.getCreatedTime());
        // A string in no saved format becomes a bookmark named by the string itself.
        assertEquals("x", Bookmark.fromSaveFormat("x", null).getName());

        Node<Bookmark> bookmarks = new Node<>("Bookmarks");
        bookmarks.addElement(bookmark);
        bookmarks.addElement(new Bookmark("all", "Point"));
        Bookmark.saveBookmarks(model, bookmarks);
        Node<Bookmark> read = Bookmark.getBookmarks(model, "Bookmarks", null);
        // The names survive the round trip although no naming function is passed to getBookmarks.
        assertEquals(List.of("points 5&6", "all"), read.getSubElements().stream().map(Bookmark::getName).toList());
    }
}
