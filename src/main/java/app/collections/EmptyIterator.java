/*
 * Reports no next element, and next throws NoSuchElementException, so a loop over it ends at once.
 * The raw Iterator type lets it stand in for any element type.
 */
package app.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator with no items; one shared instance serves every caller.
 */
public final class EmptyIterator implements Iterator {

    public static final EmptyIterator INSTANCE = new EmptyIterator();

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public Object next() {
        throw new NoSuchElementException();
    }
}
