// Stand-in for RxGalleryFinal's RxBusResultSubscriber (cn.finalteam.rxgalleryfinal.rxbus): receives
// the gallery's result event.
package cn.finalteam.rxgalleryfinal.rxbus;

public abstract class RxBusResultSubscriber<T> {

	protected abstract void onEvent(T t) throws Exception;

	/**
	 * Hands a result to onEvent; an exception thrown there is printed.
	 */
	public void onNext(T t) {
		try {
			onEvent(t);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onCompleted() {
	}
}
