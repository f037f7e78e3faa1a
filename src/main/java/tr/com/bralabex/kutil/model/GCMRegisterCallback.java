/*
 * Callback that receives the id produced by a GCM registration.
 */
package tr.com.bralabex.kutil.model;

public interface GCMRegisterCallback {
    void registerForGCM(String regId);
}
