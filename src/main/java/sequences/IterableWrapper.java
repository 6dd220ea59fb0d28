/*
 * Adapts a Sequence, an array or an iterator factory to a Java Iterable, choosing how to reach the
 * source from kind at each iterator() call.
 */
package sequences;

import java.util.Iterator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.markers.KMappedMarker;

public final class IterableWrapper implements Iterable, KMappedMarker {
   // 0: source is a Sequence, 1: source is an array, otherwise source is an iterator factory
   public final int kind;

   public final Object source;

   public IterableWrapper(Object source, int kind) {
      this.kind = kind;
      this.source = source;
   }

   @Override
   public final Iterator iterator() {
      switch (this.kind) {
         case 0:
            return ((Sequence) this.source).iterator();
         case 1:
            return M1.k.g((Object[]) this.source);
         default:
            // The factory is invoked on every call, so each iteration gets a new iterator, wrapped
            // in WrappedIterator.
            return new WrappedIterator((Iterator) ((Function0) this.source).invoke());
      }
   }
}
