package org.welvelix.component;

/**
 * The container that runs components; {@link ComponentManagerFactory} hands out the one that a
 * container sets, or an instance of the class that the system property
 * whack.componentManagerClass names. Nothing in the app calls on it beyond that.
 */
public interface ComponentManager {
}
