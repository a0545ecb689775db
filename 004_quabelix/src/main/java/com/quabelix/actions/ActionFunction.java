package com.quabelix.actions;

/**
 * Lets a lambda supply the body of a QuickAction; it may throw checked exceptions.
 */
@FunctionalInterface
public interface ActionFunction {

    /**
     * Perform the action.
     * 
     * @return true if the action was performed successfully
     * @throws Exception
     */
    boolean perform() throws Exception;

}
