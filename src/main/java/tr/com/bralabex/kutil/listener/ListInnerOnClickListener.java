/*
 * Callback taking an inner element id with typed data; defines -1.
 */
package tr.com.bralabex.kutil.listener;

public interface ListInnerOnClickListener <T> {

    public static final int POSITION_NULL = -1;

    public void listInnerOnClick(int innerItemId, T data);
}
