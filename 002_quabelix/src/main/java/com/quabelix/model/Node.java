package com.quabelix.model;

import com.quabelix.io.LogManager;
import com.quabelix.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Tree structure that can have nodes and elements. Nodes have names.
 *
 * @param <T> Type of the elements
 */
public class Node<T> implements Iterable {
	/**
	 * Joins node names in property keys. For example, node "file" under "menu" is stored under
	 * "menu>file".
	 */
	public static final String SEPARATOR = ">";

	private String name;
	/**
	 * Holds both elements of type T and sub nodes of type Node<T>. The code tells them apart with
	 * instanceof.
	 */
	private final List elements = new ArrayList<>();

	public Node(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addElement(T element) {
		elements.add(element);
	}

	public void addElement(T element, int position) {
		elements.add(position, element);
	}

	public void replaceElement(T element, int position) {
		elements.set(position, element);
	}

	public void addNode(Node<T> node) {
		// Adding a node to itself is logged and ignored; no exception is thrown.
		if (node == this) {
			LogManager.logInfo("Warning: cannot add same node to itself for node " + node.getName());
			return;
		}
		elements.add(node);
	}

	public void addNode(Node<T> node, int position) {
		if (node == this) {
			LogManager.logInfo("Warning: cannot add same node to itself for node " + node.getName());
			return;
		}
		elements.add(position, node);
	}

	/**
	 * Returns the live list, so changes made through it change this node.
	 */
	public List getElements() {
		return elements;
	}

	public boolean isEmpty() {
		return elements.isEmpty();
	}

	public int size() {
		return elements.size();
	}

	@Override
	public Iterator iterator() {
		return elements.listIterator();
	}

	/**
	 * Execute the process on every element
	 *
	 * @param elemProcessor Process executed on every element, including in sub nodes
	 */
	public void forEachElement(Consumer<T> elemProcessor) {
		// Walks depth-first in list order. Sub nodes themselves are never passed to the processor.
		for (Object element : elements) {
			if (element instanceof Node) {
				((Node) element).forEachElement(elemProcessor);
			} else {
				elemProcessor.accept((T) element);
			}
		}
	}

	/**
	 * Execute the node process on the nodes only, and the element process on the elements only
	 *
	 * @param nodeProcessor Process executed on nodes only
	 * @param elemProcessor Process executed on elements only
	 */
	public void forEach(Consumer<Node<T>> nodeProcessor, Consumer<T> elemProcessor) {
		// Not recursive: only direct children are visited.
		for (Object element : elements) {
			if (element instanceof Node) {
				nodeProcessor.accept((Node) element);
			} else {
				elemProcessor.accept((T) element);
			}
		}
	}

	/**
	 * Transform the element in the node into another data type
	 *
	 * @param transformation Process executed on every element, including in sub nodes
	 */
	public <R> Node<R> transform(Function<T, R> transformation) {
		// Builds a copy with the same names and nesting. Elements go through the function and sub
		// nodes are transformed recursively.
		Node<R> node = new Node<>(name);
		forEach(n -> node.addNode(n.transform(transformation)),
				e -> node.addElement(transformation.apply(e)));
		return node;
	}

	public Optional<Node<T>> findNode(String nodeName) {
		return findNode(n -> n.getName().equals(nodeName));
	}

	/**
	 * Depth-first: a sub node is tested before its own children, and this node itself is never
	 * tested.
	 */
	public Optional<Node<T>> findNode(Predicate<Node<T>> filter) {
		for (Object element : elements) {
			if (element instanceof Node) {
				if (filter.test((Node) element)) {
					return Optional.of((Node) element);
				} else {
					Optional subNode = ((Node) element).findNode(filter);
					if (!subNode.isEmpty()) {
						return subNode;
					}
				}
			}
		}
		return Optional.empty();
	}

	public Optional<T> findElement(Predicate<T> filter) {
		// Depth-first in list order, so a match inside an earlier sub node wins over a later
		// direct element.
		for (Object element : elements) {
			if (element instanceof Node) {
				Optional subNode = ((Node) element).findElement(filter);
				if (!subNode.isEmpty()) {
					return subNode;
				}
			} else {
				if (filter.test((T) element)) {
					return (Optional<T>) Optional.of(element);
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * Convert a list of properties to a node.
	 * The value of a node property is the comma separated list of its element names.
	 * An element that has its own property (full name + separator + element name) is read as a sub node.
	 *
	 * @param props Tree like properties file
	 * @param nodeFullName Full name of the node property
	 * @return The node read from the properties
	 */
	public static Node<String> propertiesToNode(VectorProperties props, String nodeFullName) {
		String simpleName = StringUtils.stringAfterLast(nodeFullName, SEPARATOR, true);
		Node<String> node = new Node<String>(simpleName);

		List<String> paramNames = StringUtils.toList(props.getProperty(nodeFullName), ",", true);
		for (String paramName: paramNames) {
			// Example: "menu=file,edit" with "menu>file=open" gives node "menu" holding sub node
			// "file" (element "open") and element "edit".
			String innerElementsValue = props.getProperty(nodeFullName + SEPARATOR + paramName);
			if (innerElementsValue == null) { // No children, so this is a property
				node.addElement(paramName);
			} else { // Children, so this is a node
				// A child property that exists, even with an empty value, makes the entry a sub
				// node.
				node.addNode(propertiesToNode(props, nodeFullName + SEPARATOR + paramName));
			}
		}
		return node;
	}

	/**
	 * Convert a list of indexed properties to a node.
	 * The elements are the values of the properties full name + separator + index, starting from 0.
	 * An element that has an indexed property itself is read as a sub node.
	 *
	 * @param props Tree like properties file
	 * @param nodeFullName Full name of the node
	 * @return The node read from the properties
	 */
	public static Node<String> propertiesWithNumbersToNode(VectorProperties props, String nodeFullName) {
		String simpleName = StringUtils.stringAfterLast(nodeFullName, SEPARATOR, true);
		Node<String> node = new Node<String>(simpleName);

		int i = 0;
		// Example: "menu>0=file", "menu>1=edit" and "menu>file>0=open" give node "menu" with sub
		// node "file" and element "edit". Reading stops at the first missing index, so entries
		// after a gap are ignored.
		String paramName = props.getProperty(nodeFullName + SEPARATOR + 0);
		while (paramName != null) {
			String innerElementsValue = props.getProperty(nodeFullName + SEPARATOR + paramName + SEPARATOR + 0);
			if (innerElementsValue == null) { // No children, so this is a property
				node.addElement(paramName);
			} else { // Children, so this is a node
				node.addNode(propertiesWithNumbersToNode(props, nodeFullName + SEPARATOR + paramName));
			}
			paramName = props.getProperty(nodeFullName + SEPARATOR + ++i);
		}
		return node;
	}

	/**
	 * Update the properties with the elements. Properties of elements no longer in the node are removed.
	 * The element will be stored as the String.valueOf() of the element.
	 *
	 * @param props Tree like properties previously loaded
	 */
	public void updateProperties(VectorProperties props) {
		writeProperties(props, "", String::valueOf, -1);
	}

	private void writeProperties(VectorProperties props, String rootName, Function<T, String> elementValue, int defaultLineIntValue) {
		List<String> paramNames = new ArrayList<>();
		// -1 marks the root call, where the line is looked up from this node's own key. Sub nodes
		// are given the line just below their parent.
		int myLineIntValue = defaultLineIntValue;

		// Get the position of this node
		if (myLineIntValue == -1) {
			myLineIntValue = props.indexOf(rootName + name);
			if (myLineIntValue == -1) { // Not found, add at the end !
				myLineIntValue = props.getLineCount();
			}
		}

		// A new node takes its line first, so that its sub nodes have a line below it to go to.
		if (props.indexOf(rootName + name) == -1) {
			props.setPropertyAt(rootName + name, "", myLineIntValue);
		}
		// Update sub elements
		for (Object element : elements) {
			if (element instanceof Node) {
				paramNames.add(((Node) element).getName());
				((Node) element).writeProperties(props, rootName + name + SEPARATOR, elementValue, myLineIntValue + 1);
			} else {
				paramNames.add(elementValue.apply((T)element));
			}
		}
		String paramValue = paramNames.stream().collect(Collectors.joining(","));
		// The node value is the comma-joined names, e.g. "file,edit".
		props.setPropertyAt(rootName + name, paramValue, myLineIntValue);

		// Update original elements
		String thisNodeName = rootName + name;
		// keySet returns a new set, so removing properties inside this loop does not disturb the
		// iteration. Only this node's direct child keys that are no longer among its elements go.
		for (String propName: props.keySet()) {
			if (propName.startsWith(thisNodeName + SEPARATOR)
					&& propName.lastIndexOf(SEPARATOR) == thisNodeName.length()
					&& !paramNames.contains(StringUtils.stringAfterLast(propName, SEPARATOR))) {
				props.remove(propName);
			}
		}
	}

	/**
	 * Update the indexed properties with the elements. Indexed properties after the last element are removed.
	 * The element will be stored as the String.valueOf() of the element.
	 *
	 * @param props Tree like properties previously loaded
	 */
	public void updatePropertiesWithNumbers(VectorProperties props) {
		writePropertiesWithNumbers(props, "", String::valueOf, -1);
	}

	private void writePropertiesWithNumbers(VectorProperties props, String rootName, Function<T, String> elementValue, int defaultLineIntValue) {
		int i = 0, lineInt = defaultLineIntValue;
		String namePrefix = rootName + name + SEPARATOR;

		// Get the position of this node
		if (lineInt == -1) {
			// The position comes from this node's first indexed key, e.g. "menu>0".
			lineInt = props.indexOf(namePrefix + i);
			if (lineInt == -1) { // Not found, add at the end !
				lineInt = props.getLineCount();
			}
		}

		// Update sub elements
		List<String> paramNames = new ArrayList<>();
		for (Object element : elements) {
			if (element instanceof Node) {
				String nodeName = ((Node) element).getName();
				// Index keys take consecutive lines, so entry i lands on line lineInt + i.
				props.setPropertyAt(namePrefix + i, nodeName, lineInt + i);
				paramNames.add(nodeName);
			} else {
				String paramValue = elementValue.apply((T)element);
				props.setPropertyAt(namePrefix + i, paramValue, lineInt + i);
				paramNames.add(paramValue);
			}
			i++;
		}
		// parse backward so the child nodes end up in their order after this node's elements
		for (int j = elements.size() -1; j >= 0; j--) {
			Object element = elements.get(j);
			if (element instanceof Node) {
				((Node) element).writePropertiesWithNumbers(props, namePrefix, elementValue, lineInt + i);
			}
		}

		// remove the ones below - check one by one from the index
		while (props.getProperty(namePrefix + i) != null) {
			// Drops indices left from a longer list, e.g. "menu>2" after the list shrank to two
			// entries. Stops at the first missing index.
			props.remove(namePrefix + i);
			i++;
		}

		// Update original elements
		for (String propName: props.keySet()) {
			// paramNames holds element values as well as sub node names, so keys under a name
			// still listed as an element are kept.
			if (propName.startsWith(namePrefix) // is a children
					&& propName.indexOf(SEPARATOR, namePrefix.length()) > 0 // belongs to a sub-node
					&& !paramNames.contains(propName.substring(namePrefix.length(), propName.indexOf(SEPARATOR, namePrefix.length())))) { // sub-node has been removed
				props.remove(propName);
			}
		}
	}

	@Override
	public int hashCode() {
		// Hash and equality recurse through the name and every element, so changing a node while
		// it is a key in a hash-based collection loses it.
		int hash = 5;
		hash = 97 * hash + Objects.hashCode(this.name);
		hash = 97 * hash + Objects.hashCode(this.elements);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Node<?> other = (Node<?>) obj;
		if (!Objects.equals(this.name, other.name)) {
			return false;
		}
		if (!Objects.equals(this.elements, other.elements)) {
			return false;
		}
		return true;
	}

	/**
	 * The elements of this node and of all its sub nodes, depth-first.
	 */
	public List<T> getSubElements() {
		List<T> subElements = new ArrayList<>();
		forEachElement(subElements::add);
		return subElements;
	}

	/**
	 * Follows the path of sub node names from this node: ["A", "B"] is the node B in the node A.
	 */
	public Optional<Node<T>> findSubNode(List<String> path) {
		Optional<Node<T>> node = Optional.of(this);
		for (String nodeName : path) {
			node = node.flatMap(parent -> parent.getElements().stream()
					.filter(e -> e instanceof Node && nodeName.equals(((Node) e).getName()))
					.findFirst().map(e -> (Node<T>) e));
		}
		return node;
	}

	/**
	 * A copy of this node with the same sub nodes, keeping only the elements that the filter
	 * accepts.
	 */
	public Node<T> filterElements(Predicate<T> filter) {
		Node<T> node = new Node<>(name);
		forEach(n -> node.addNode(n.filterElements(filter)), e -> {
			if (filter.test(e)) {
				node.addElement(e);
			}
		});
		return node;
	}
}
