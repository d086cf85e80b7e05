package androidx.databinding;

/**
 * No binding adapters need a component here, so it declares nothing.
 */
public interface DataBindingComponent {
}
