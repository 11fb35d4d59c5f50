package org.apache.metamodel;

import org.apache.metamodel.util.Action;

/**
 * A marker interface style interface that denotes a script object that can be
 * run on an instance of {@link UpdateableDataContext}.
 */
public interface UpdateScript extends Action<UpdateCallback> {

    /**
     * Receives the callback through which every insert, update and delete in the script is issued.
     */
    public void run(UpdateCallback callback);

}
