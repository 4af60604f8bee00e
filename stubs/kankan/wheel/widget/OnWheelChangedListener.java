// Stand-in for android-wheel's OnWheelChangedListener (kankan.wheel.widget), which no registry serves.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	/**
	 * Called when the current item of the wheel changes.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
