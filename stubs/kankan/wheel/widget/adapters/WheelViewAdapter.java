// Stand-in for android-wheel's WheelViewAdapter (kankan.wheel.widget.adapters).
package kankan.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The library's interface also has getEmptyItem, which its wheel uses for blank rows.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	/**
	 * The view of item index; convertView is an earlier view of this adapter that may be reused.
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
