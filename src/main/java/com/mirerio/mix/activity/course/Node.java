/*
 * A tree node with display text, a value ID, check, expand and lock flags, and a child list.
 * Static builders turn the flat catalog lists in GlobalData into a tree. They start from a root
 * whose value is UUID_EMPTY and recursively attach each catalog entry whose level matches and
 * whose parent ID equals the parent node's value, up to a configured depth. Document nodes with an
 * access code are locked unless their ID appears in GlobalData.listDocumentTypeUnlock. Level,
 * ancestor and collapse checks walk the parent chain upward.
 */
package com.mirerio.mix.activity.course;

import android.content.Context;

import com.lanraTro.R;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.webservice.WebserviceMethodFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Node implements Serializable
{

	// var
	private static final long serialVersionUID = 1L;
	private String text;
	private String value;
	private int icon = -1;
	private boolean isChecked = false;
	private boolean isExpanded = false;
	private boolean hasCheckBox = true;
	private List<Node> children = new ArrayList<Node>();
	private Node parent;
	private boolean isLock = false;
	/**
	 * Transient, so it is not serialized and comes back null after deserialization.
	 */
	private transient Context mContxt;
	private String accessCode = "";

	// public function
	public Node(String text, String value, Context ctx)
	{
		this.text = text;
		this.value = value;
		this.mContxt = ctx;
	}

	public String getAccessCode()
	{
		return accessCode;
	}

	public void setAccessCode(String accessCode)
	{
		this.accessCode = accessCode;
	}

	public boolean isLock()
	{
		return isLock;
	}

	public void setLock(boolean isLock)
	{
		this.isLock = isLock;
	}

	public void setParent(Node node)
	{
		this.parent = node;
	}

	public Node getParent()
	{
		return parent;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	public void setIcon(int icon)
	{
		this.icon = icon;
	}

	public int getIcon()
	{
		return icon;
	}

	public boolean isRoot()
	{
		return parent == null;
	}

	public List<Node> getChildren()
	{
		return children;
	}

	/**
	 * Duplicates are skipped. Node does not override equals, so this compares object identity. The
	 * caller must set the parent separately.
	 */
	public void add(Node node)
	{
		if (!children.contains(node))
		{
			this.children.add(node);
		}
	}

	public void clear()
	{
		this.children.clear();
	}

	public void remove(Node node)
	{
		if (children.contains(node))
		{
			this.children.remove(node);
		}
	}

	public void remove(int location)
	{
		this.children.remove(location);
	}

	/**
	 * The root is level 0, its children level 1, and so on, counted by recursing up the parent
	 * chain.
	 */
	public int getLevel()
	{
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public void setChecked(boolean isChecked)
	{
		this.isChecked = isChecked;
	}

	public boolean isChecked()
	{
		return this.isChecked;
	}

	public void setCheckBox(boolean hasCheckBox)
	{
		this.hasCheckBox = hasCheckBox;
	}

	public boolean hasCheckBox()
	{
		return this.hasCheckBox;
	}

	public boolean isLeaf()
	{
		return this.children.size() < 1;
	}

	public boolean isExpanded()
	{
		return this.isExpanded;
	}

	public void setExpanded(boolean isExpanded)
	{
		this.isExpanded = isExpanded;
	}

	/**
	 * Returns true when any ancestor is collapsed; at the root, the root's own flag decides. For
	 * example, a child of an expanded root returns false, while a child of a collapsed root
	 * returns true.
	 */
	public boolean isParentCollapsed()
	{
		return parent == null ? !isExpanded : (parent.isExpanded() ? parent.isParentCollapsed() : true);
	}

	/**
	 * Returns true for any ancestor, not only the direct parent, by recursing up the chain.
	 */
	public boolean isParent(Node node)
	{
		return parent == null ? false : (node.equals(parent) ? true : parent.isParent(node));
	}

	/**
	 * Rescans the whole catalog list for each parent node. With a depth limit of 3, the calls add
	 * levels 1, 2 and 3, and a level-3 node stops because 4 <= 3 is false.
	 */
	private static void AddCourseTypesChildNode(int level, Node parentNode, Context ctx)
	{
		Node node;
		for (int k = 0; k < GlobalData.listCourseCatalog.size(); k++)
		{
			if (GlobalData.listCourseCatalog.get(k).getLevelID() == level
					&& GlobalData.listCourseCatalog.get(k).getParentID().equals(parentNode.value))
			{

				node = new Node(GlobalData.listCourseCatalog.get(k).getCatalogName(), GlobalData.listCourseCatalog.get(k).getCatalogID(),
						ctx);
				node.setParent(parentNode);
				parentNode.add(node);
				if (level + 1 <= WebserviceMethodFactory.CourseCatalogLevel)
				{
					AddCourseTypesChildNode(level + 1, node, ctx);
				}
			}
		}
	}

	private static void AddDocumentTypesChildNode(int level, Node parentNode, Context ctx)
	{
		Node node;
		for (int k = 0; k < GlobalData.listDocumentCatalog.size(); k++)
		{
			if (GlobalData.listDocumentCatalog.get(k).getLevelID() == level
					&& GlobalData.listDocumentCatalog.get(k).getParentDocumentID().equals(parentNode.value))
			{
				boolean isLock;
				node = new Node(GlobalData.listDocumentCatalog.get(k).getSubject(), GlobalData.listDocumentCatalog.get(k).getDocumentID(), ctx);
				node.setAccessCode(GlobalData.listDocumentCatalog.get(k).getAccessCode().trim());
				// The code is trimmed before the test, so a code of only whitespace counts as none
				// and leaves the node unlocked.
				if (!GlobalData.listDocumentCatalog.get(k).getAccessCode().trim().equals(""))
				{
					// 比对权限。
					isLock = true;
					// A coded node stays locked unless its document ID matches a type ID in the
					// unlock list.
					for (int i = 0; i < GlobalData.listDocumentTypeUnlock.size(); i++)
					{
						if (GlobalData.listDocumentTypeUnlock.get(i).getTypeID().equals(node.getValue()))
						{
							isLock = false;
							break;
						}
					}
					node.isLock = isLock;
				} else
				{
					node.isLock = false;
				}

				node.setParent(parentNode);
				parentNode.add(node);
				if (level + 1 <= WebserviceMethodFactory.DocumentCatalogLevel)
				{
					AddDocumentTypesChildNode(level + 1, node, ctx);
				}
			}
		}
	}

	public static Node GetCouseTypesRootNode(Context ctx)
	{
		// The root's value UUID_EMPTY is what top-level catalog entries must carry as their parent
		// ID to be attached under it.
		Node root = new Node(ctx.getString(R.string.item_course_type_alltype), WebserviceMethodFactory.UUID_EMPTY, ctx);
		AddCourseTypesChildNode(1, root, ctx);
		return root;
	}

	public static Node GetDocumentTypesRootNode(Context ctx)
	{
		Node root = new Node(ctx.getString(R.string.item_course_type_alltype), WebserviceMethodFactory.UUID_EMPTY, ctx);
		AddDocumentTypesChildNode(1, root, ctx);
		return root;
	}
}
