// Stand-in for the Facebook SDK 3.x interface com.facebook.model.GraphUser (sign-in service):
// the app only names the type.
package com.facebook.model;

/**
 * A user of the sign-in service's graph. The stand-in has no graph to read users from.
 */
public interface GraphUser {
}
