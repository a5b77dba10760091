/*
 * Three overloads of onPostQuery that differ only in their parameters, so an implementer has to
 * supply all three even when it needs just one.
 */
package tw.org.pribeno.n400.android.interfaces;

import android.view.View;

/**
 * Told what was picked in a OneItemPickerPopupWindow: the index, the item, and the item with the
 * view the popup was opened from.
 */
public interface OnePickerPopWindowListener {
	void onPostQuery(int index);

	void onPostQuery(String item);

	void onPostQuery(View showView, String item);
}
