package org.welvelix.component;

/**
 * Factory to obtain a ComponentManager to deal with Components implemented
 * using Whack. The appropriate implementation is lazily located be checking
 * the following:<ol>
 *  <li>System defaults - System.getProperty(whack.componentManagerClass)</li>
 * </ol>
 */
public class ComponentManagerFactory {

    /**
     * Set either by setComponentManager or by the first successful lookup; once non-null,
     * getComponentManager returns it without reading the system property again.
     */
    private static ComponentManager componentManager;

    /**
     * Provides the ComponentManager implementation (i.e. BootStrap
     * implementation) according to availability.
     *
     * @return the ComponentManager implementation.
     * @throws NullPointerException if there's no implementation available.
     */
    public static synchronized ComponentManager getComponentManager() {
        if (componentManager != null) {
            return componentManager;
        }
        // First, check system defaults
        String classToLoad = System.getProperty("whack.componentManagerClass");
        //load the bootstrap class.
        if (classToLoad != null) {
            try {
                Class c = Class.forName(classToLoad);
                // The named class needs a public no-argument constructor. Any failure is printed
                // and falls through to the NullPointerException, so the next call tries the lookup
                // again.
                componentManager = (ComponentManager)c.newInstance();
                return componentManager;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        throw new NullPointerException("No ComponentManager implementation available.");
    }

    /**
     * Sets the ComponentManager implementation. This method is provided
     * so that external containers can set their own implementation.
     *
     * @param cf the ComponentManager implementation.
     */
    public static void setComponentManager(final ComponentManager cf) {
        // Replaces any instance loaded earlier; passing null makes the next getComponentManager
        // call read the system property again.
        componentManager = cf;
    }
}
