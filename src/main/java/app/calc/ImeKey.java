package app.calc;

/**
 * Base type of every key the keyboard view emits to its {@link SelectionListener}; Kotlin code
 * calls it {@code Key}.
 */
public abstract class ImeKey {
}
