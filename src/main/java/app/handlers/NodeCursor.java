package app.handlers;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Cursor for an Android {@link AccessibilityNodeInfoCompat} object.
 *
 */
public class NodeCursor{
    public AccessibilityNodeInfoCompat node;
    public boolean ownsNode;

    /**
     * ownNode decides whether setNode runs the R() call on this node before replacing it with a
     * different node.
     */
    public NodeCursor(AccessibilityNodeInfoCompat node, boolean ownNode) {
        this.node = node;
        this.ownsNode = ownNode;
    }

    /**
     * Gives a non-owning cursor, so replacing the node through setNode skips the R() call. Gives
     * null for a null node.
     */
    public static NodeCursor wrap(AccessibilityNodeInfoCompat node) {
        return node != null ? new NodeCursor(node, false) : null;
    }

    /**
     * Moves down from the current node to the first child that is focusable or has a focusable child.
     * @return true if such a child was found, false otherwise.
     */
    public boolean moveDownToFocusable() {
        // On success the cursor moves to the child and owns it. On failure it stays where it was.
        if (node == null)
            return false;
        int count = node.getChildCount();
        for (int i = 0; i < count; ++i) {
            AccessibilityNodeInfoCompat curr = node.getChild(i);
            // A null entry ends the search with false. hasFocusableChild skips null entries
            // instead.
            if (curr == null)
                return false;
            // Checks one level deeper through hasFocusableChild, which does not recurse.
            if (curr.isFocusable() || hasFocusableChild(curr)) {
                setNode(curr);
                return true;
            }
            curr.recycle();
        }
        return false;
    }

    public AccessibilityNodeInfoCompat getNode() {
        return node;
    }

    /**
     * Finds the index of the featured node within a given parent.
     * @return the index of the node (0-based), or -1 if the node is not a child of the given parent.
     */
    public final int indexOfChild(AccessibilityNodeInfoCompat parent) {
        // Needs a non-null node because node.equals is used. Returns the first matching position,
        // and the loop stops right after it.
        int count = parent.getChildCount();
        int ret = -1;
        for (int i = 0; i < count && ret < 0; ++i) {
            AccessibilityNodeInfoCompat child = parent.getChild(i);
            if (node.equals(child))
                ret = i;
            if (child != null)
                child.recycle();
        }
        return ret;
    }

    /**
     * Checks if a given node has a focusable direct child.
     * @return true if there is such child, false otherwise.
     */
    public boolean hasFocusableChild(AccessibilityNodeInfoCompat node) {
        // Looks only at direct children. m() is read again on each pass of the loop.
        if (node != null && node.getChildCount() != 0) {
            for (int i = 0; i < node.getChildCount(); ++i) {
                AccessibilityNodeInfoCompat curr = node.getChild(i);
                if (curr != null) {
                    boolean f = curr.isFocusable();
                    curr.recycle();
                    if (f) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Moves to the last child of the featured node that is either itself focusable or has a focusable child.
     * @return true if such a child was found, false otherwise.
     */
    public boolean moveUpToFocusable() {
        // Same as moveDownToFocusable, but scans from the last index down, so the last qualifying
        // child wins.
        if (node == null)
            return false;
        int count = node.getChildCount();
        if (count < 1)
            return false;
        for (int i = count - 1; i >= 0; --i) {
            AccessibilityNodeInfoCompat curr = node.getChild(i);
            if (curr != null) {
                if (curr.isFocusable() || hasFocusableChild(curr)) {
                    setNode(curr);
                    return true;
                }
                curr.recycle();
            } else
                return false;
        }
        return false;
    }

    /**
     * Repeatedly moves to the last focusable child, going as deep as possible.
     * @return true if the cursor moved at least once, false otherwise.
     */
    public boolean moveUpToTop() {
        // Returns true when at least the first step worked. After that, the cursor keeps stepping
        // to the last qualifying child until no step is possible.
        if (!moveUpToFocusable()) {
            return false;
        }
        while (moveUpToFocusable()) {
        }
        return true;
    }

    /**
     * Moves the cursor to the next node in the hierarchy.
     * @return true if there is such node, false otherwise.
     */
    public boolean moveToNext() {
        // Order matters: descend first, then the next sibling, then climb. This gives a
        // depth-first pre-order walk.
        if (node == null)
            return false;
        if (moveDownToFocusable()) {
            return true;
        } else if (moveToNextSibling()) {
            return true;
        } else {
            // The climb runs on a separate non-owning cursor. This cursor changes only through
            // transferFrom on success, so a failed climb leaves it untouched.
            NodeCursor nnode = NodeCursor.wrap(node);
            // Each pass climbs to the nearest ancestor whose N() holds and tries that ancestor's
            // next sibling. The loop ends when the ancestors run out.
            while (nnode.moveToNextFocusable()) {
                if (nnode.moveToNextSibling()) {
                    transferFrom(nnode);
                    return true;
                }
            }
            if (nnode.ownsNode)
                nnode.getNode().recycle();
        }
        return false;
    }

    /**
     * Moves the cursor to the next focusable sibling of the featured node.
     * @return true if such a sibling was found, false otherwise.
     */
    public boolean moveToNextSibling() {
        if (node == null)
            return false;
        AccessibilityNodeInfoCompat nnode = node.getParent();
        // Also stops when u() returns the node itself, so a self-referencing node cannot loop.
        if (nnode == null || nnode.equals(node))
            return false;
        try {
            int count = nnode.getChildCount();
            // Returns -1 when the node is not found under nnode, and then the search stops with
            // false.
            int i = indexOfChild(nnode); //index of current node, may return -1
            if (i < 0)
                return false;
            for (++i; i < count; ++i) {
                AccessibilityNodeInfoCompat curr = nnode.getChild(i);
                if (curr == null)
                    return false;
                // As in moveToPreviousSibling, the sibling qualifies through its own N() or its
                // children.
                if (curr.isFocusable() || hasFocusableChild(curr)) {
                    setNode(curr);
                    return true;
                }
                curr.recycle();
            }
            return false;
        } finally {
            // Runs on every exit path, including early returns.
            nnode.recycle();
        }
    }

    /**
     * Moves the cursor to the nearest focusable ancestor node.
     * @return true if such an ancestor was found, false otherwise.
     */
    public boolean moveToNextFocusable() {
        if (node == null)
            return false;
        AccessibilityNodeInfoCompat nnode = node.getParent();
        // Stops on null or when the chain comes back to the starting node.
        while (nnode != null && !nnode.equals(node)) {
            if (nnode.isFocusable()) {
                setNode(nnode);
                return true;
            }
            // next is read before the R() call, so nnode is not used after that call.
            AccessibilityNodeInfoCompat next = nnode.getParent();
            nnode.recycle();
            nnode = next;
        }
        return false;
    }

    /**
     * Moves the cursor to the previous node in the hierarchy.
     * @return true if there is such node, false otherwise.
     */
    public boolean moveToPrevious() {
        if (node == null)
            return false;
        // After stepping to the previous sibling, the cursor descends to that sibling's deepest
        // last qualifying child. Without a previous sibling, it climbs to the nearest ancestor
        // instead.
        if (moveToPreviousSibling()) {
            moveUpToTop();
            return true;
        }
        if (moveToNextFocusable())
            return true;
        return false;
    }

    /**
     * Moves the cursor to the previous sibling of the featured node that is focusable or has a focusable child.
     * @return true if such a sibling was found, false otherwise.
     */
    public boolean moveToPreviousSibling() {
        if (node == null)
            return false;
        AccessibilityNodeInfoCompat nnode = node.getParent();
        if (nnode != null) {
            try {
                // If this is -1, the loop below does not run and the result is false.
                int i = indexOfChild(nnode); //index of current node, may return -1
                for (--i; i >= 0; --i) {
                    AccessibilityNodeInfoCompat curr = nnode.getChild(i);
                    if (curr == null)
                        return false;
                    if (curr.isFocusable() || hasFocusableChild(curr)) {
                        setNode(curr);
                        return true;
                    }
                    curr.recycle();
                }
                return false;
            } finally {
                nnode.recycle();
            }
        }
        return false;
    }

    /**
     * The caller takes over the node. The cursor keeps the reference but no longer owns it.
     */
    public AccessibilityNodeInfoCompat detachNode() {
        ownsNode = false;
        return node;
    }

    public void setNode(AccessibilityNodeInfoCompat inode) {

        // R() runs only when a different, owned, non-null node is being dropped.
        if (node != inode && node != null && ownsNode) {
            node.recycle();
        }
        node = inode;
        // Any node set here is owned, even one taken from another cursor. transferFrom corrects
        // this right afterwards.
        ownsNode = true;
    }

    /**
     * Moves ownership so at most one of the two cursors owns the node. The source keeps its
     * reference.
     */
    public void transferFrom(NodeCursor cursor) {
        setNode(cursor.getNode());
        ownsNode = cursor.ownsNode;
        cursor.ownsNode = false;
    }

}
