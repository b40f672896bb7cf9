// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.feature;

/**
 * Names a kind of task; a unique kind is one that should not be queued twice.
 */
public interface TaskType {
    String getName();

    boolean unique();
}
