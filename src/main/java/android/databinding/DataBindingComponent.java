package android.databinding;

/**
 * Generated data binding glue: the app's binding adapters are all static, so the component
 * provides no adapter instances.
 */
public interface DataBindingComponent {
}
