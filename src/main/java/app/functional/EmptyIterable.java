/*
 * Provides one shared ItemIterable whose iterator() always hands back the single
 * EmptyIterator.INSTANCE.
 */
package app.functional;

import java.util.Iterator;

import app.collections.EmptyIterator;

public final class EmptyIterable implements ItemIterable {

    public static final EmptyIterable INSTANCE = new EmptyIterable();

    @Override
    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
