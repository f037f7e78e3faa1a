/*
 * Callback invoked with the position of a clicked item.
 */
package tr.com.bralabex.kutil.listener;

public interface ItemOnClickListener {
    public void itemClick(int position);
}
