package com.nornetec.arielle.fsmutil;

import com.github.oxo42.stateless4j.delegates.Action;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds a target object method call as a State Machine action.
 * The difference to {@link ReflectionAction} is that
 * the parameter type of the method is taken from
 * the class of the supplied value and
 * there's a constant value that is "curried" into the method.
 * <br/>
 * <b>Don't construct instances of this class</b>,
 * use {@link #bindArg(Object, String, Object) bindArg} instead.
 * <br/>
 * The implementation optimizes the method lookup into the constructor,
 * which makes this class more suitable for FSM action binding than more
 * straightforward bindings.
 */
public final class ReflectionActionWithArg implements Action {

    private final Object target;
    private final String methodName;
    private final Method method;
    private final Object arg;

    /**
     * Construct a ROP action for a one-arg method call on the specified target.
     * @param target the object to call
     * @param mname name of method to call
     * @param arg the argument to use -- curried via construction
     */
    public ReflectionActionWithArg(Object target, 
                                   String mname,
                                   Object arg) {
        this.target = target;
        this.methodName = mname;
        this.arg = arg;
        try {
            // The parameter type is the runtime class of arg, so a null arg throws
            // NullPointerException, and a method declared with an interface or supertype is not
            // found.
            this.method = target.getClass().getMethod(mname, arg.getClass());
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Looking for public method "+methodName+
                    " with argument "+arg+" in "+target, e);
        }
    }

    /**
     * Bind a FSM Action to an arg-taking method call on the specified target.
     *
     * @param target the object to call
     * @param methodName name of public method to call
     * @param arg the method argument "booked during construction"
     * @return a method invoking action
     */
    public static Action bindArg(Object target, 
                                 String methodName, 
                                 Object arg) {
        return new ReflectionActionWithArg(target, methodName, arg);
    }

    // impl ROP
    
    @Override
    public void doIt() {
        try {
            // The same arg instance is passed on every call, so changes the target makes to it
            // carry over to later transitions.
            method.invoke(target, arg);
        } catch (InvocationTargetException | IllegalAccessException e) {
            throw new RuntimeException("Calling public method "+methodName+
                                       " with argument "+arg+
                                       " on "+target, e);
        }
    }
}
