/*
 * Single-method callback that receives a boolean enable flag.
 */
package tr.com.bralabex.kutil.listener;

public interface ButtonState {
    public void changeButtonState (boolean enable);
}
