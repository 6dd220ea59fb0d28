/*
 * Lazy mapped view of source: nothing is transformed until iteration, and transformer runs once
 * for each element reached.
 */
package sequences;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;

public final class TransformingSequence implements Sequence {

   public final Sequence source;

   public final Function1 transformer;

   @Override
   public final Iterator iterator() {
      // Each call returns a new TransformingIterator, which asks source for a new iterator.
      return new TransformingIterator(this);
   }

   public TransformingSequence(
           Sequence source,
           Function1 transformer
   ) {
      M1.k.e(transformer, "transformer");
      this.source = source;
      this.transformer = transformer;
   }

}
