/*
 * Generic contract for reading a list of items and adding one.
 */
package tr.com.bralabex.kutil.listener;

import java.util.List;

public interface ItemListener <T> {
    public List<T> getItems();
    public void addItem(T item);
}
