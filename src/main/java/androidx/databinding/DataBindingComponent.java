package androidx.databinding;

/**
 * The component interface that the data binding compiler generates from the app's instance
 * binding adapters. The app has none, so it has no members.
 */
public interface DataBindingComponent {
}
