/*
 * Lazily iterates a TransformingSequence: each next() pulls one source element and returns the
 * owner's transformer applied to it, and remove() is refused.
 */
package sequences;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class TransformingIterator implements Iterator, KMappedMarker {

   public final Iterator iterator;

   @Override
   public final boolean hasNext() {
      return iterator.hasNext();
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   public final TransformingSequence owner;

   @Override
   public final Object next() {
      return owner.transformer.invoke(iterator.next());
   }

   public TransformingIterator(TransformingSequence owner) {
      this.owner = owner;
      // The source iterator is taken once, here, and hasNext and next both read from it.
      this.iterator = owner.source.iterator();
   }

}
