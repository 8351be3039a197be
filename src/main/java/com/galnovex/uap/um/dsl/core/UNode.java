/*
 * Represents one element of a tree-shaped template: a name, an attribute collection, text content,
 * an ordered child list and a back-link to the parent. Tree edits such as before, after and remove
 * work through the parent's child collection, so they need a non-null parent. accept walks the
 * tree with a visitor that may replace, drop or expand each node. The toString, toDSLString and
 * toFormatString methods render the tree back to tag text. Ids come from the id attribute and,
 * when it is absent, can be generated from a shared sequence with an mSYS prefix.
 */
package com.galnovex.uap.um.dsl.core;

import com.galnovex.uap.um.dsl.ICloneable;
import com.galnovex.uap.um.dsl.IVisitable;
import com.galnovex.uap.um.dsl.IVisitor;
import com.galnovex.uap.um.dsl.exception.TemplateException;

import java.util.ArrayList;
import java.util.List;

public abstract class UNode implements INameable, IVisitable<UNode>, ICloneable<UNode> {
	public static final String COLLECTION_NODE = "UNodeCollection";
	public static final String WINDOW = "WINDOW";
	
	private String name;
	private UAttributeCollection attributes;
	/**
	 * Defaults to empty, but UNode(String) passes null through setContent, so readers must handle
	 * null content, as the renderers below do.
	 */
	private String content = "";
	private UNodeCollection childs;
	/**
	 * Back-link that addChilds, before, setParent and copyTo assign.
	 */
	private UNode parent = null;
	private boolean isReportNoMethod = false;
	
	public UNode(String nodeName) {
		this(nodeName, (String) null, null);
	}

	public UNode(String nodeName, String content) {
		this(nodeName, content, null);
	}

	/**
	 * Unlike UNode(String), this constructor stores empty content rather than null.
	 */
	public UNode(String nodeName, UNode parent) {
		this(nodeName, "", parent);
	}

	/**
	 * The collections are created first, so every node starts with empty, non-null attribute and
	 * child collections.
	 */
	public UNode(String nodeName, String content, UNode parent) {
		this.childs = new UNodeCollection();
		this.attributes = new UAttributeCollection();
		setName(nodeName);
		setContent(content);
		this.parent = parent;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public UNode getParent() {
		return this.parent;
	}

	public UNodeCollection getChilds() {
		return this.childs;
	}
	public List<UNode> getChild(String name){
		return this.childs.findByName(name);
	}
	
	/**
	 * Finds this node's position in the parent's child list and returns the next entry; a root
	 * node or the last child gives null.
	 */
	public UNode getNextNode(){
		if(this.getParent()==null)
			return null;
		int idx = this.getParent().getChilds().indexOf(this);
		if(idx == this.getParent().getChilds().length()-1){
			return null;
		}else{
			return this.getParent().getChilds().get(idx+1);
		} 
	}
	/**
	 * Inserting at this node's own index shifts this node one place right, so beforeNode lands
	 * directly before it and takes the same parent.
	 */
	public void before(UNode beforeNode){
		UNodeCollection brotherNodes = this.parent.getChilds();
		beforeNode.parent = this.parent;
		brotherNodes.add(brotherNodes.indexOf(this), beforeNode);
	}
	/**
	 * Appends when the list is empty or this node is last; otherwise inserts at the index just
	 * after this node.
	 */
	public void after(UNode afterNode){
		UNodeCollection brotherNodes = this.parent.getChilds();
		if(brotherNodes.length()<1)
			brotherNodes.add(afterNode);
		else {
			int tidx = brotherNodes.indexOf(this);
			if(tidx>=brotherNodes.length()-1)
				brotherNodes.add(afterNode);
			else
				brotherNodes.add(tidx+1, afterNode);
		}
	}
	

	/**
	 * Appends each node of the collection through addChilds, which reparents it; existing children
	 * are kept.
	 */
	public void setChilds(UNodeCollection childs) {
		this.addChilds(childs);
	}

	/**
	 * The back-link is set before adding, so the child already points to its new parent once it is
	 * in the list.
	 */
	public void addChilds(UNode childNode) {
		childNode.parent = this;
		this.childs.add(childNode);
	}

	public UAttributeCollection getAttributes() {
		return this.attributes;
	}

	public void setAttributes(UAttributeCollection attributes) {
		this.attributes = attributes;
	}

	/**
	 * Without isForce, an attribute already present keeps its value; with isForce, the add always
	 * goes through.
	 */
	public void addAttribute(String attributeName, String value,
			boolean isForce) {
		if ((!this.attributes.containsKey(attributeName)) || (isForce))
			this.attributes.add(attributeName, value);
	}

	/**
	 * A null value is stored as an empty string, and any other object as its toString text, so
	 * Integer 5 becomes "5".
	 */
	public void addAttribute(String attributeName, Object value,
			boolean isForce) {
		if (value == null) {
			value = "";
		}
		addAttribute(attributeName, value.toString(), isForce);
	}

	public void addAttribute(String attributeName, String value) {
		addAttribute(attributeName, value, false);
	}

	public void addAttribute(String attributeName, Object value) {
		addAttribute(attributeName, value, false);
	}

	/**
	 * The name is lowercased before lookup, so "ID" is looked up as "id".
	 */
	public UAttribute getAttribute(String attributeName) {
		return ((UAttribute) this.attributes
				.get(attributeName.toLowerCase()));
	}

	public String getAttributeValue(String attributeName,
			String defaultValue) {
		UAttribute tattribute = getAttribute(attributeName);
		if (tattribute == null) {
			return defaultValue;
		}
		return tattribute.getValue();
	}

	public String toString() {
		return toString(true);
	}

	/**
	 * Children are written before the content; with isAll false, only the tag, attributes and
	 * content appear.
	 */
	public String toString(boolean isAll) {
		StringBuffer sb = new StringBuffer();
		sb.append("<" + name);
		UAttributeCollection attributes = getAttributes();
		UNodeCollection childs = null;
		if (isAll) {
			childs = getChilds();
		}
		if (!UAttributeCollection.isEmpty(attributes)) {
			sb.append(" " + attributes.toString());
		}
		sb.append(">");
		if (!StdList.isEmpty(childs)) {
			String tchilds = childs.toString();
			sb.append(tchilds);
		}
		String content = getContent();

		sb.append(content == null ? "" : content);
		sb.append("</" + name + ">");
		return sb.toString();
	}

	public String toString(boolean isAll, String tab) {
		return toString(isAll);
	}

	public String toDSLString() {
		return toDSLString(true);
	}

	public String toDSLString(boolean isAll, String tab) {
		return toDSLString(isAll);
	}

	/**
	 * Same layout as toString(isAll), but attributes use their DSL form and content passes through
	 * CoreBase.dslEncoding.
	 */
	public String toDSLString(boolean isAll) {
		StringBuffer sb = new StringBuffer();
		sb.append("<" + name);
		UAttributeCollection attributes = getAttributes();
		if (!UAttributeCollection.isEmpty(attributes)) {
			sb.append(" " + attributes.toDSLString());
		}
		sb.append(">");
		UNodeCollection childs = null;
		if (isAll) {
			childs = getChilds();
		}
		if (!StdList.isEmpty(childs)) {
			String tchilds = childs.toDSLString();
			sb.append(tchilds);
		}
		String content = getContent();

		sb.append(content == null ? "" : CoreBase.dslEncoding(content));
		sb.append("</" + name + ">");
		return sb.toString();
	}

	/**
	 * The visitor returns a node, or null to drop it. Each child is then visited in turn: a null
	 * result removes the child, a COLLECTION_NODE result is replaced by its own children in place,
	 * and any other result overwrites the child's slot.
	 */
	public UNode accept(IVisitor visitor) throws TemplateException {
		UNode templateNode = visitor.visit(this);
		if (templateNode == null) {
			return null;
		}
		// i is advanced inside the body, because removals and insertions change the list length
		// while iterating.
		for (int i = 0; i < templateNode.childs.length();) {
			UNode TNode = (UNode) templateNode.childs.get(i);
			TNode = TNode.accept(visitor);
			if (TNode == null) {
				templateNode.childs.remove(i);
			} else {
				if (TNode 
						.getName().equalsIgnoreCase(
								UNode.COLLECTION_NODE)) {
					// Example: with children [A,B,C] where B yields a collection [x,y], inserting
					// gives [A,x,y,B,C] with i at 3. remove(i) then drops B, leaving [A,x,y,C],
					// and the spliced nodes are not visited again.
					for (int j = 0; j < TNode.getChilds()
							.length(); ++j) {
						UNode c = (UNode) TNode.getChild(j);
						templateNode.childs.add(i, c);
						++i;
					}
					templateNode.childs.remove(i);
				} else {
					templateNode.childs.set(i, TNode);
					++i;
				}
			}
		}
		return templateNode;
	}

	public void removeAttribute(String aName) {
		this.attributes.remove(aName);
	}

	public void addAttribute(UAttribute attribute) {
		this.attributes.add(attribute);
	}

	public void addChilds(UNodeCollection nodes) {
		for (UNode childNode : nodes) {
			addChilds(childNode);
		}
	}

	public UNode clone() {
		return clone(true);
	}

	/**
	 * Copies the name, a cloned attribute set, the content and the parent reference into dest.
	 * With isCloneChild, cloned children are appended and reparented to dest. dest is not added to
	 * the parent's child list.
	 */
	public UNode copyTo(UNode dest, boolean isCloneChild) {
		dest.setName(getName());
		dest.setAttributes(this.attributes.clone());
		if (isCloneChild) {
			dest.setChilds(this.childs.clone());
		}
		dest.setContent(this.content);
		dest.parent = this.parent;
		return dest;
	}

	public abstract UNode clone(boolean paramBoolean);

	public UNode getChild(int i) {
		return ((UNode) getChilds().get(i));
	}

	/**
	 * 获取ID
	 */
	public String getId() {
		return getId(true);
	}

	/**
	 * Pads the sequence number to three digits: 7 gives "mSYS007", 42 gives "mSYS042", and 123
	 * gives "mSYS123".
	 */
	private String generateId() {
		int id = CoreBase.getSequence();
		return "mSYS" + (id < 100 ? "0" : "") + (id < 10 ? "0" : "") + id;
	}

	/**
	 * 判断是否为自动生成的ID
	 */
	public boolean isSysId() {
		UAttribute idAttr = getAttribute("id");
		boolean isSysId = false;
		if (idAttr == null) {
			return isSysId;
		} else if (CoreBase.isEmpty(idAttr.getValue())) {
			return isSysId;
		} else if (idAttr.getValue().startsWith("mSYS")) {
			return true;
		}
		return isSysId;
	}
	
	/**
	 * 获取ID
	 */
	public String getId(boolean isOmit) {
		UAttribute idAttr = getAttribute("id");
		if (idAttr == null && isOmit) {
			idAttr = new UAttribute("id", generateId());
			this.addAttribute(idAttr);
		}
		if (idAttr == null) {
			throw new RuntimeException("节点" + getName() + "没有ID\n" + toString());
		}
		if (CoreBase.isEmpty(idAttr.getValue())) {
			throw new RuntimeException("节点" + getName() + "的属性ID值为空\n"
					+ toString());
		}

		return idAttr.getValue().replace('.', '_');
	}

	/**
	 * 获取android:id
	 */
	public String getAndroidId() {
		UAttribute idAttr = getAttribute("android:id");
		if (idAttr == null) {
			throw new RuntimeException("节点" + getName() + "没有ID\n" + toString());
		}
		if (CoreBase.isEmpty(idAttr.getValue())) {
			throw new RuntimeException("节点" + getName() + "的属性ID值为空\n"
					+ toString());
		}
		String androidIdStr = idAttr.getValue();
		// android:id会有几种样式
		if (androidIdStr.startsWith("@+id/")) {
			return androidIdStr.substring("@+id/".length());
		} else if (androidIdStr.startsWith("@android:id/")) {
			return androidIdStr.substring("@android:id/".length());
		} else {
			throw new RuntimeException("不能识别的ID格式：" + androidIdStr);
		}

	}
	public void setParent(UNode ptNode) {
		this.parent = ptNode;
	}

	/**
	 * 去子节点中依据 id，查找子节点
	 */
	public UNode getChildOne(String nodeId) {
		return this.childs.find(nodeId);
	}

	/**
	 * 获取节点绑定字段
	 */
	public String getBindField() {
		return getAttributeValue("bindfield", null);
	}

	/**
	 * Depth-first search, this node first, then each child's subtree in order; returns the first
	 * match. A null aValue always returns null.
	 */
	public UNode getNodeByAttributeValue(String aName, String aValue) {
		if (aValue == null) {
			return null;
		}
		if (aValue.equals(this.getAttributeValue(aName, null))) {
			return this;
		}
		for (UNode child : this.getChilds()) {
			if (child == null) {
				continue;
			}
			UNode result = child.getNodeByAttributeValue(aName, aValue);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * 删除自身节点
	 */
	public void remove() {
		// Requires a parent; the node is located by indexOf in the parent's children and removed
		// from there.
		UNodeCollection ucs = this.parent.getChilds();
		ucs.remove(ucs.indexOf(this));
	}

	/**
	 * 根据标记名，从所有子节点中查找同名节点
	 */
	public List<UNode> getNodeByTagName(String tHead) {
		// Collects every node in this subtree whose name equals tHead exactly, case-sensitive, in
		// pre-order with this node first.
		if (tHead == null || tHead.length() == 0) {
			throw new IllegalArgumentException("Tag name can not be null.");
		}
		List<UNode> rUcs = new ArrayList<UNode>();
		if (tHead.equals(this.getName())) {
			rUcs.add(this);
		}
		for (UNode child : this.getChilds()) {
			if (child == null) {
				continue;
			}
			rUcs.addAll(child.getNodeByTagName(tHead));
		}
		return rUcs;
	}

	public String toFormatString() {
		return toFormatString(0);
	}

	/**
	 * Indents two spaces per level and puts each child on its own line, so a node a with a child b
	 * prints "<a>", "  <b></b>" and "</a>" on three lines. Content is trimmed and indented two
	 * more spaces.
	 */
	private String toFormatString(int level) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < level * 2; i++) {
			result.append(" ");
		}
		String prefix = result.toString();
		result.append("<");
		result.append(this.name);
		UAttributeCollection attributes = getAttributes();
		if (!UAttributeCollection.isEmpty(attributes)) {
			result.append(" ");
			result.append(attributes.toString());
		}
		result.append(">");
		UNodeCollection childs = getChilds();
		for (UNode child : childs) {
			result.append("\n");
			result.append(child.toFormatString(level + 1));
		}
		String content = "";
		if (this.getContent() != null) {
			content = this.getContent().trim();
		}
		if (!content.isEmpty()) {
			result.append("\n");
			result.append(prefix);
			result.append("  ");
			result.append(content);
		}
		// The closing tag moves to its own indented line only when something sits inside. An empty
		// node stays on one line, as in "<b></b>".
		if (childs.length() != 0 || !content.isEmpty()) {
			result.append("\n");
			result.append(prefix);
		}
		result.append("</").append(this.name).append(">");
		return result.toString();
	}
	
	public abstract Object getCode();
	public abstract Object getObject();
}
