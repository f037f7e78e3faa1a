/*
 * Set of six lifecycle callbacks, each handed the affected Snackbar, for show, dismiss and
 * replacement events.
 */
package tr.com.bralabex.kutil.snackbar.listeners;

import tr.com.bralabex.kutil.snackbar.Snackbar;

public interface EventListener {

    public void onShow(Snackbar snackbar);

    public void onShown(Snackbar snackbar);

    public void onDismissByReplace(Snackbar snackbar);

    public void onDismiss(Snackbar snackbar);

    public void onDismissed(Snackbar snackbar);

    public void onShowByReplace(Snackbar snackbar);
}
