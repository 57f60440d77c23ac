package app.handlers;

import d.g.m.j0.c_2;

/**
 * Cursor for an Android {@link c_2} object.
 *
 */
public class NodeCursor{
    public c_2 node;
    public boolean ownsNode;

    /**
     * ownNode decides whether setNode runs the R() call on this node before replacing it with a
     * different node.
     */
    public NodeCursor(c_2 node, boolean ownNode) {
        this.node = node;
        this.ownsNode = ownNode;
    }

    /**
     * Gives a non-owning cursor, so replacing the node through setNode skips the R() call. Gives
     * null for a null node.
     */
    public static NodeCursor wrap(c_2 node) {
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
        int count = node.m();
        for (int i = 0; i < count; ++i) {
            c_2 curr = node.l(i);
            // A null entry ends the search with false. hasFocusableChild skips null entries
            // instead.
            if (curr == null)
                return false;
            // Checks one level deeper through hasFocusableChild, which does not recurse.
            if (curr.N() || hasFocusableChild(curr)) {
                setNode(curr);
                return true;
            }
            sk.rentario.corvus.R();
        }
        return false;
    }

    public c_2 getNode() {
        return node;
    }

    /**
     * Finds the index of the featured node within a given parent.
     * @return the index of the node (0-based), or -1 if the node is not a child of the given parent.
     */
    public final int indexOfChild(c_2 parent) {
        // Needs a non-null node because node.equals is used. Returns the first matching position,
        // and the loop stops right after it.
        int count = parent.m();
        int ret = -1;
        for (int i = 0; i < count && ret < 0; ++i) {
            c_2 child = parent.l(i);
            if (node.equals(child))
                ret = i;
            if (child != null)
                sk.rentario.corvus.R();
        }
        return ret;
    }

    /**
     * Checks if a given node has a focusable direct child.
     * @return true if there is such child, false otherwise.
     */
    public boolean hasFocusableChild(c_2 node) {
        // Looks only at direct children. m() is read again on each pass of the loop.
        if (node != null && node.m() != 0) {
            for (int i = 0; i < node.m(); ++i) {
                c_2 curr = node.l(i);
                if (curr != null) {
                    boolean f = curr.N();
                    sk.rentario.corvus.R();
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
        int count = node.m();
        if (count < 1)
            return false;
        for (int i = count - 1; i >= 0; --i) {
            c_2 curr = node.l(i);
            if (curr != null) {
                if (curr.N() || hasFocusableChild(curr)) {
                    setNode(curr);
                    return true;
                }
                sk.rentario.corvus.R();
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
        c_2 nnode = node.u();
        // Also stops when u() returns the node itself, so a self-referencing node cannot loop.
        if (nnode == null || nnode.equals(node))
            return false;
        try {
            int count = nnode.m();
            // Returns -1 when the node is not found under nnode, and then the search stops with
            // false.
            int i = indexOfChild(nnode); //index of current node, may return -1
            if (i < 0)
                return false;
            for (++i; i < count; ++i) {
                c_2 curr = nnode.l(i);
                if (curr == null)
                    return false;
                // Unlike moveToPreviousSibling, only the sibling's own N() is tested here, not its
                // children.
                if (curr.N()) {
                    setNode(curr);
                    return true;
                }
                sk.rentario.corvus.R();
            }
            return false;
        } finally {
            // Runs on every exit path, including early returns.
            sk.rentario.corvus.R();
        }
    }

    /**
     * Moves the cursor to the nearest focusable ancestor node.
     * @return true if such an ancestor was found, false otherwise.
     */
    public boolean moveToNextFocusable() {
        if (node == null)
            return false;
        c_2 nnode = node.u();
        // Stops on null or when the chain comes back to the starting node.
        while (nnode != null && !nnode.equals(node)) {
            if (nnode.N()) {
                setNode(nnode);
                return true;
            }
            // next is read before the R() call, so nnode is not used after that call.
            c_2 next = nnode.u();
            sk.rentario.corvus.R();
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
        c_2 nnode = node.u();
        if (nnode != null) {
            try {
                // If this is -1, the loop below does not run and the result is false.
                int i = indexOfChild(nnode); //index of current node, may return -1
                for (--i; i >= 0; --i) {
                    c_2 curr = nnode.l(i);
                    if (curr == null)
                        return false;
                    if (curr.N() || hasFocusableChild(curr)) {
                        setNode(curr);
                        return true;
                    }
                    sk.rentario.corvus.R();
                }
                return false;
            } finally {
                sk.rentario.corvus.R();
            }
        }
        return false;
    }

    /**
     * The caller takes over the node. The cursor keeps the reference but no longer owns it.
     */
    public c_2 detachNode() {
        ownsNode = false;
        return node;
    }

    public void setNode(c_2 inode) {

        // R() runs only when a different, owned, non-null node is being dropped.
        if (node != inode && node != null && ownsNode) {
            sk.rentario.corvus.R();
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
