// Stand-in for the Facebook SDK (not served by any registry): the app only declares fields of
// this type and never creates one.
package com.facebook;

/**
 * Empty here, unlike the SDK's, which declares onCurrentProfileChanged.
 */
public abstract class ProfileTracker {
}
