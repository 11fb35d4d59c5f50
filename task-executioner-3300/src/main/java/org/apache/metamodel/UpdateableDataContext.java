package org.apache.metamodel;

/**
 * Represents the primary interface for MetaModel when UPDATE's of data is
 * needed.
 */
public interface UpdateableDataContext extends DataContext {

    /**
     * Runs the whole script against this context; batch behaviour applies when it is a
     * BatchUpdateScript.
     */
    public void executeUpdate(UpdateScript update);

}
