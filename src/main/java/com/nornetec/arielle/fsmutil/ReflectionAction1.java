package com.nornetec.arielle.fsmutil;

import com.github.oxo42.stateless4j.delegates.Action1;
import com.github.oxo42.stateless4j.transitions.Transition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds a target object method call as a State Machine parametric action.
 * <br/>
 * If you will ever bind a <i>Trigger</i> to a method, this is how:
 * <pre>
 * Action1&lt;Transition&gt; answer = ReflectionAction1.bind1(
 *                   target, "handleYoTransition", Transition.class);
 * </pre>
 * <br/>
 * <b>Don't construct instances of this class</b>,
 * use any one of {@link #bind1(Object, String, Class) bind1},
 * {@link #bindTransitionArg(Object, String, Transition) bindTransitionArg}
 * instead.
 * <br/>
 * The method lookup is done in the constructor.
 */
public final class ReflectionAction1<TArg> implements Action1<TArg> {

    private final Object target;
    private final String methodName;
    private final Method method;
    private final Class<TArg> targ;

    private ReflectionAction1(Object target,
                              String methodName,
                              Class<TArg> targ) {
        this.target = target;
        this.methodName = methodName;
        this.targ = targ;
        try {
            // The parameter type must match targ exactly; a method declared with a supertype or
            // interface of targ is not found.
            this.method = target.getClass().getMethod(methodName, targ);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Looking for public method "+methodName+
                    " with argument "+targ+" in "+target, e);
        }
    }

    /**
     * Bind a FSM Action1 to an arg-taking method call on the specified target.
     *
     * @param target the object to call
     * @param methodName name of public method to call
     * @param aclass class of method arg
     * @return a ROP1 action
     */
    public static <TValue> Action1<TValue> bind1(Object target,
                                                 String methodName,
                                                 Class<TValue> aclass) {
        return new ReflectionAction1<>(target, methodName, aclass);
    }

    /**
     * Bind a FSM Action1 to an arg-taking method call on the specified target.
     * @param target the object to call
     * @param methodName name of public method to call
     * @param token a Transition object used for disambiguation of the
     *              Transition type
     * @param <S> passed to Transition
     * @param <T> passed to Transition
     * @return a ROP1 action
     */
    public static <S, T> Action1<Transition<S, T>> bindTransitionArg(Object target,
                                                                     String methodName,
                                                                     Transition<S, T> token) {
        // The lookup uses the runtime class of token, so the target method must declare that exact
        // Transition class as its parameter; the raw constructor bypasses the generic checks.
        return new ReflectionAction1(target, methodName, token.getClass());
    }

    // implement ROP1

    @Override
    public void doIt(TArg arg) {
        try {
            // The argument passed in is not checked against targ here; an unrelated type fails
            // inside invoke with IllegalArgumentException, which is not caught.
            method.invoke(target, arg);
        } catch (InvocationTargetException | IllegalAccessException e) {
            throw new RuntimeException("Calling public method "+methodName+
                                       " with argument "+arg+
                                       " on "+target, e);
        }
    }
}
