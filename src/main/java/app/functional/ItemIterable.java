/*
 * Declares one method that returns a raw Iterator, so implementers may yield items of any type.
 */
package app.functional;

import java.util.Iterator;

/**
 * Items that can be walked through with an iterator.
 */
public interface ItemIterable {

    Iterator iterator();
}
