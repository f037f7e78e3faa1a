/*
 * Callback that receives the Snackbar whose action was clicked.
 */
package tr.com.bralabex.kutil.snackbar.listeners;

import tr.com.bralabex.kutil.snackbar.Snackbar;

public interface ActionClickListener {

    public void onActionClicked(Snackbar snackbar);
}
