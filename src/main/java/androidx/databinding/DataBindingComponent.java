package androidx.databinding;

/** The component that data binding generates for the app's binding adapters; the app has none of instance scope. */
public interface DataBindingComponent {
}
