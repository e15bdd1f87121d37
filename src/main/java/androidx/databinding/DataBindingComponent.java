package androidx.databinding;

/**
 * What the data-binding compiler generates for the app: the component that supplies instance
 * binding adapters. The app's layouts use none, so it has no members.
 */
public interface DataBindingComponent {
}
