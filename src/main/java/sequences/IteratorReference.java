/*
 * A single shared Function1 that takes a Sequence and returns its iterator.
 */
package sequences;

import kotlin.jvm.functions.Function1;

public final class IteratorReference extends M1.i_2 implements Function1 {
   /**
    * The arguments describe the referenced member: arity 1, declared on Sequence, named iterator,
    * with its JVM descriptor.
    */
   public static final IteratorReference INSTANCE = new IteratorReference(1, Sequence.class, "iterator", "iterator()Ljava/util/Iterator;", 0);

   public IteratorReference(int arity, Class owner, String name, String signature, int flags) {
      super(arity, owner, name, signature, flags);
   }

   @Override
   public final Object invoke(Object value) {
      Sequence sequence = (Sequence) value;
      M1.k.e(sequence, "p0");
      return sequence.iterator();
   }
}
