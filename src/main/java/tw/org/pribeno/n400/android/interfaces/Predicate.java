/*
 * apply gives true or false for one item of type T.
 */
package tw.org.pribeno.n400.android.interfaces;

/**
 * A test on one item, as ArrayListUtils.filter uses it.
 */
public interface Predicate<T> {
	boolean apply(T item);
}
