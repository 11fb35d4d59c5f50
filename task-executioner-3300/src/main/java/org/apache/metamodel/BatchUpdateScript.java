package org.apache.metamodel;

/**
 * Represents a block of updates that are executed as a batch.
 */
public interface BatchUpdateScript extends UpdateScript {

}
