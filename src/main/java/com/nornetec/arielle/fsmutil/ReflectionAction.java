package com.nornetec.arielle.fsmutil;

import com.github.oxo42.stateless4j.delegates.Action;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds a target object method call as a State Machine action.
 * <br/>
 * <b>Don't construct instances of this class</b>,
 * use {@link #bind(Object, String) bind} instead.
 * <br/>
 * The implementation optimizes the method lookup into the constructor,
 * which makes this class more suitable for FSM action binding than more
 * straightforward bindings.
 */
public final class ReflectionAction implements Action {

    private final Object target;
    private final String methodName;
    private final Method method;

    /**
     * getMethod finds only public methods, including inherited ones, with no parameters; a missing
     * one fails at bind time rather than at transition time.
     */
    private ReflectionAction(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
        try {
            method = target.getClass().getMethod(methodName);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Looking for "+methodName+" in "+target, e);
        }
    }

    /**
     * Bind a FSM Action to a method no-arg call on the specified target.
     *
     * @param target the object to call
     * @param methodName name of public method to call
     * @return a method invoking action
     */
    public static Action bind(Object target, String methodName) {
        return new ReflectionAction(target, methodName);
    }

    // implement Action

    @Override
    public void doIt() {
        // Exceptions thrown by the target method arrive wrapped in InvocationTargetException and
        // are rethrown unchecked, so the cause holds the original.
        try {
            method.invoke(target);
        } catch (InvocationTargetException | IllegalAccessException e) {
            throw new RuntimeException("Calling "+methodName+" on "+target, e);
        }
    }
}
