/*
 * Callback for a swipe-to-dismiss gesture; unlike its siblings it receives no Snackbar argument.
 */
package tr.com.bralabex.kutil.snackbar.listeners;

public interface ActionSwipeListener {

    public void onSwipeToDismiss();
}
