package androidx.databinding;

/**
 * The binding compiler's interface for instance binding adapters. This app's layouts use only
 * static adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
