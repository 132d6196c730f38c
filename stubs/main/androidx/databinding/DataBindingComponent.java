// Stands in for the data-binding runtime's DataBindingComponent (the project's binding adapters are static, so it has no members).
package androidx.databinding;

public interface DataBindingComponent {
}
