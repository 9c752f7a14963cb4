package com.talsatra.common.vbt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MImage;
import com.talsatra.common.awt.MVisiblePlugin;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A tree of {@link com.talsatra.common.vbt.MTTreeNode}s below an invisible root. Each node type-ID
 * maps to a description (expander and folder icons, font, colour); the nodes paint themselves
 * and handle the clicks. A selection sends NODESELECTEDSENDDATA with the node data. In edit mode
 * a node can be dragged above or below another node, or into a node with an opened-folder icon,
 * and then NODEMOVEDSENDDATA is sent. In rename mode a click on the selected node's label opens a
 * text field; Enter sets the label and sends NODERENAMEDSENDDATA.
 */
public class MTTree extends MVisiblePlugin implements ActionListener {

	static final long serialVersionUID = -3380475093212574219L;

	/** if true, the nodes return their data as string */
	public boolean isStringDataMode = false;
	/** may a selected node be selected again (and send the event again)? */
	public boolean isMoreTimesSelectionEnabled = false;
	protected boolean isMultiSelectable = false;
	protected boolean isEditable = false;
	protected boolean isRenameable = false;

	protected MTTreeNode root;
	/** type-ID -> Object[closed expander, opened expander, closed folder, opened folder, Font, Color] */
	protected Hashtable nodeTypes = new Hashtable();
	protected Dimension imageDimension = new Dimension(16, 16);
	protected int horizontalGap = 12;
	protected int verticalGap = 2;
	protected Color lineColor = Color.gray;
	protected Vector selectedNodes = new Vector();
	protected MTTreeNode cursorNode;

	// not saved: the node being dragged, the node showing the drop marker, the rename field
	protected transient MTTreeNode draggedNode, dropNode;
	protected transient TextField renameField;
	protected transient MTTreeNode renamedNode;

	public MTTree() {
		// The nodes take font metrics and repaints from the internal component, so it comes first.
		mvcomponent = new MTransparentComponent(this);
		mvcomponent.addMouseListener(this);
		mvcomponent.addMouseMotionListener(this);
		mvcomponent.addFocusListener(this);
		root = new MTTreeNode(this, MTTreeNode.ROOTNODE);
	}

	public MTTreeNode getRoot() {
		return root;
	}

	public void addNodeTypeDescription(MImage closedExpander, MImage openedExpander, MImage closedFolder,
			MImage openedFolder, Font font, Color color, String typeID) {
		nodeTypes.put(typeID, new Object[] {closedExpander, openedExpander, closedFolder, openedFolder, font, color});
	}

	public Object[] getNodeTypeDescription(String typeID) {
		Object[] description = (Object[]) nodeTypes.get(typeID);
		// An unknown type gets an empty description, so its nodes are laid out and drawn without
		// icons, font or colour of their own.
		return (description == null) ? new Object[5] : description;
	}

	public Dimension getImageDimension() {
		return imageDimension;
	}

	public int getHorizontalGap() {
		return horizontalGap;
	}

	public int getVerticalGap() {
		return verticalGap;
	}

	public Color getLineColor() {
		return lineColor;
	}

	/** No node has an icon of its own, so the type's icon is used. */
	public MImage getExtraIcon(MTTreeNode node, boolean opened, MImage dflt) {
		return dflt;
	}

	public void removeExtraIcons(MTTreeNode node) {
	}

	/** Sizes the tree to its opened nodes; an enclosing MTScrollPanel follows the new size. */
	public void calculatePreferredSize() {
		setSize(root.calculateWidth(0), root.getHeight());
	}

	public void setMoreTimesSelectionEnabled(boolean b) {
		isMoreTimesSelectionEnabled = b;
	}

	public boolean isMultiSelectable() {
		return isMultiSelectable;
	}

	/** Adds the node to the selection (in single mode it replaces it) and sends NODESELECTEDSENDDATA. */
	public void addSelection(MTTreeNode node) {
		if (!isMultiSelectable) {
			for (int i = 0; i < selectedNodes.size(); i++) {
				if (selectedNodes.elementAt(i) != node) ((MTTreeNode) selectedNodes.elementAt(i)).removeSelection();
			}
			selectedNodes.removeAllElements();
		}
		if (!selectedNodes.contains(node)) selectedNodes.addElement(node);
		Object data = node.getData();
		react(new MAWTEvent(this, "NODESELECTEDSENDDATA", "NODESELECTEDSENDDATA", data), data);
	}

	public void removeSelection(MTTreeNode node) {
		selectedNodes.removeElement(node);
	}

	public void deselectAll() {
		for (int i = 0; i < selectedNodes.size(); i++) ((MTTreeNode) selectedNodes.elementAt(i)).removeSelection();
		selectedNodes.removeAllElements();
	}

	/**
	 * Selects the first node below from (depth first) whose data equals data, and returns it (or
	 * null).
	 */
	public MTTreeNode selectNodeWithData(Object data, MTTreeNode from) {
		Vector v = from.getSubNodes();
		for (int i = 0; i < v.size(); i++) {
			MTTreeNode node = (MTTreeNode) v.elementAt(i);
			if (data != null && data.equals(node.getData())) {
				node.setSelection();
				return node;
			}
			node = selectNodeWithData(data, node);
			if (node != null) return node;
		}
		return null;
	}

	public Vector getSelectedNodes() {
		return selectedNodes;
	}

	public void setCursorNode(MTTreeNode node) {
		if (cursorNode != null) cursorNode.setCursorNode(false);
		cursorNode = node;
		if (node != null) node.setCursorNode(true);
		repaint();
	}

	public void setEditable(boolean b) {
		isEditable = b;
	}

	public void setRenameable(boolean b) {
		isRenameable = b;
	}

	public Object mreactENABLEEDIT(Object nothing) {
		setEditable(true);
		return nothing;
	}

	public Object mreactDISABLEEDIT(Object nothing) {
		setEditable(false);
		return nothing;
	}

	public Object mreactENABLERENAME(Object nothing) {
		setRenameable(true);
		return nothing;
	}

	public Object mreactDISABLERENAME(Object nothing) {
		setRenameable(false);
		return nothing;
	}

	public void removeAllNodes() {
		root.getSubNodes().removeAllElements();
		selectedNodes.removeAllElements();
		cursorNode = null;
		calculatePreferredSize();
		repaint();
	}

	/** While the tree is active, the row of the cursor node (to scroll it into view). */
	public Rectangle getFocusRectangle() {
		if (!isActive() || cursorNode == null) return super.getFocusRectangle();
		// The row as paint places it: below the rows of all earlier siblings and of the parents.
		int x = 0, y = 0;
		for (MTTreeNode node = cursorNode; node.getParent() != null; node = node.getParent()) {
			MTTreeNode parent = node.getParent();
			Vector v = parent.getSubNodes();
			for (int i = 0; i < v.indexOf(node); i++) y += ((MTTreeNode) v.elementAt(i)).getHeight() + verticalGap;
			if (parent != root) {
				y += parent.getSelfHeight() + verticalGap;
				x += horizontalGap;
			}
		}
		return new Rectangle(getLocation().x + x, getLocation().y + y, cursorNode.getWidth(), cursorNode.getSelfHeight());
	}

	public void paint(Graphics g) {
		super.paint(g);
		root.paint(g, 0, 0, 0, true);
	}

	/** The opened node whose row is at y below node (y relative to node's row), or null. */
	protected MTTreeNode getNodeAt(MTTreeNode node, int y) {
		if (node != root) {
			if (y < node.getSelfHeight()) return node;
			if (!node.isOpened()) return null;
			y -= node.getSelfHeight() + verticalGap;
		}
		Vector v = node.getSubNodes();
		for (int i = 0; i < v.size(); i++) {
			MTTreeNode sub = (MTTreeNode) v.elementAt(i);
			if (y < sub.getHeight()) return getNodeAt(sub, y);
			y -= sub.getHeight() + verticalGap;
		}
		return null;
	}

	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if (renameField != null) stopRename(false);
		mvcomponent.requestFocus();
		MTTreeNode hit = getNodeAt(root, e.getY());
		boolean was_selected = selectedNodes.contains(hit);
		MTTreeNode node = root.processMouseClick(e, e.getX(), e.getY());
		if (node != null) setCursorNode(node);
		draggedNode = isEditable ? node : null;
		if (isRenameable && node != null && node == hit && was_selected && e.getClickCount() == 1
				&& node.lastBounds != null && e.getX() >= node.lastBounds.x) {
			startRename(node);
		}
	}

	public void mouseDragged(MouseEvent e) {
		super.mouseDragged(e);
		if (draggedNode == null) return;
		MTTreeNode node = getNodeAt(root, e.getY());
		// no drop into the dragged node itself or below it
		for (MTTreeNode n = node; n != null; n = n.getParent()) {
			if (n == draggedNode) node = null;
		}
		int mode = 0;
		if (node != null && node.lastBounds != null) {
			Object[] tD = getNodeTypeDescription(node.getTypeID());
			if (e.getY() < node.lastBounds.y + node.getSelfHeight() / 2) mode = -1;
			else if (tD != null && tD[3] != null) mode = 2;
			else mode = 1;
		}
		if (dropNode != null) dropNode.setDraggedLineMode(0);
		dropNode = mode == 0 ? null : node;
		if (dropNode != null) dropNode.setDraggedLineMode(mode);
		repaint();
	}

	/** A drop moves the dragged node above (-1), below (1) or into (2) the marked node. */
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		MTTreeNode node = draggedNode, target = dropNode;
		draggedNode = null;
		dropNode = null;
		if (node == null || target == null) return;
		int mode = target.getDraggedLineMode();
		target.setDraggedLineMode(0);
		node.getParent().deleteSubNode(node);
		if (mode == 2) {
			target.addSubnode(node);
			target.setOpened(true);
		} else {
			MTTreeNode parent = target.getParent();
			int index = parent.getSubNodes().indexOf(target);
			parent.insertSubnodeAt(node, mode < 0 ? index : index + 1);
		}
		repaint();
		Object data = node.getData();
		react(new MAWTEvent(this, "NODEMOVEDSENDDATA", "NODEMOVEDSENDDATA", data), data);
	}

	protected void startRename(MTTreeNode node) {
		Rectangle r = node.lastBounds;
		renamedNode = node;
		renameField = new TextField(node.getLabel());
		renameField.setBounds(r.x, r.y, Math.max(r.width + 20, 80), r.height + 4);
		renameField.addActionListener(this);
		((Container) mvcomponent).add(renameField);
		renameField.requestFocus();
	}

	protected void stopRename(boolean commit) {
		MTTreeNode node = renamedNode;
		String label = renameField.getText();
		((Container) mvcomponent).remove(renameField);
		renameField = null;
		renamedNode = null;
		if (commit) {
			node.setLabel(label);
			calculatePreferredSize();
			Object data = node.getData();
			react(new MAWTEvent(this, "NODERENAMEDSENDDATA", "NODERENAMEDSENDDATA", data), data);
		}
		repaint();
	}

	/** Enter in the rename field. */
	public void actionPerformed(ActionEvent e) {
		if (renameField != null) stopRename(true);
	}
}
