package androidx.databinding;

/**
 * The component the binding classes receive. No layout uses a binding adapter that needs an
 * instance, so it declares no getters.
 */
public interface DataBindingComponent {
}
