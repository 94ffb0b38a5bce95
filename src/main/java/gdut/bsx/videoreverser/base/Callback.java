package gdut.bsx.videoreverser.base;

/**
 * @ClassName: Callback
 * @Description: 回调, 不带返回值
 */
public interface Callback<T> {
	/**
	 * Takes one value and returns nothing.
	 */
	void call(T t);
}
