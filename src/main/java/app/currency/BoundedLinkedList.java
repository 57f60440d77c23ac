package app.currency;

import java.util.LinkedList;

/**
 * Capacity is checked only in add(E), and the trim takes from the head, so the newest entries
 * stay.
 */
public final class BoundedLinkedList<E> extends LinkedList<E> {
    public final int capacity;

    public BoundedLinkedList(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean add(E element) {
        boolean added = super.add(element);
        // drop the oldest entries once the list grows past its capacity
        while (added && super.size() > this.capacity) {
            // For example, with capacity 3 a fourth add drops the first entry. With capacity 0,
            // add returns true but leaves the list empty.
            remove();
        }
        return added;
    }
}
