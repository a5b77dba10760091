package tw.org.pribeno.www.android.utils;

import java.util.ArrayList;
import java.util.Collection;

import tw.org.pribeno.n400.android.interfaces.Predicate;

public class ArrayListUtils {

	/**
	 * The items of the source that pass the predicate, in order, in a new ArrayList.
	 */
	public static <T> Collection<T> filter(Collection<T> source, Predicate<T> predicate) {
		ArrayList<T> result = new ArrayList<T>();
		for (T item : source) {
			if (predicate.apply(item)) {
				result.add(item);
			}
		}
		return result;
	}
}
