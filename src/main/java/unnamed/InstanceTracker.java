/*
 * Each new instance adds itself to one static set shared by all instances.
 */
package unnamed;

import java.util.HashSet;

public final class InstanceTracker {
    
    public static final HashSet allInstances = new HashSet<>();

    public InstanceTracker() {
        InstanceTracker.allInstances.add(this);
    }
}
