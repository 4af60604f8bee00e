// Stand-in for android-wheel's ArrayWheelAdapter (kankan.wheel.widget.adapters): one item per array
// element, shown with toString().
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		T item = items[index];
		// The library returns CharSequence elements unchanged, keeping their styling.
		return item == null ? "" : item.toString();
	}
}
