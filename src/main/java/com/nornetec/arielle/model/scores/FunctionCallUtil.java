package com.nornetec.arielle.model.scores;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.List;

public class FunctionCallUtil {
	/**
	 * Builds an insertion-ordered set of the parameters; duplicates collapse into one entry.
	 */
	public static ImmutableSet<FmVariable> setOfNonNulls(List<FmVariable> parameters) {
		ImmutableSet.Builder<FmVariable> set = ImmutableSet.builder();
		for (FmVariable parameter : parameters) {
			if (parameter != null) {
				set.add(parameter);
			} else {
				// A null parameter becomes a NaN temporary so the set keeps one entry per argument
				// slot instead of dropping it.
				set.add(new FmTemporaryVariable(Double.NaN));
			}
		}
		return set.build();
	}

	/**
	 * Pairs a reflected method with the argument values already converted to its parameter types,
	 * ready for Method.invoke.
	 */
	public static final class MethodMatch {
		private final Method method;
		private final ImmutableList<Object> parameters;

		private MethodMatch(Method method, ImmutableList<Object> parameters) {
			this.method = method;
			this.parameters = parameters;
		}

		public Object[] getParametersArray() {
			return parameters.toArray();
		}

		public Method getMethod() {
			return method;
		}
	}

	/**
	 * Returns the first method whose fixed parameters and trailing array component type all accept
	 * the numbers, or null if none does. Example: for f(int, double[]) and call (1, 2, 3), the
	 * arguments become [1, double[]{2.0, 3.0}].
	 */
	public static MethodMatch searchForMatchingVarArgsMethod(List<Method> methodNameMatches, List<Number> callParameters) {
		nextMethod:
		for (Method m : methodNameMatches) {

			Class<?>[] pTypes = m.getParameterTypes();

			// The list also holds the scalar overloads; only a trailing array can take the values.
			if (!isLastArgumentArray(m)) {
				continue;
			}

			// does the method suit the minimum number of parameters?
			// -> the compulsory parameters are all but the last
			if ((pTypes.length -1) > callParameters.size()) {
				// The method needs at least length-1 values; the last slot may receive zero
				// values, giving an empty array.
				continue;
			}

			// is it possible to use the compulsory parameters at least?
			ImmutableList.Builder<Object> parametersBuilder = ImmutableList.builder();
			for (int i=0; i<(pTypes.length -1); i++) {
				Number n = callParameters.get(i);
				Object o = conform(pTypes[i], n);
				if (o != null) {
					parametersBuilder.add(o);
				} else {
					// One unconvertible value rejects the whole method, and the search moves to
					// the next candidate.
					continue nextMethod;
				}
			}

			// the type of the vararg is array of T, so take out the component type
			// for conformance.
			Class typeOfVargarg = pTypes[pTypes.length -1].getComponentType();
			int varArgCount = callParameters.size() - (pTypes.length -1);
			// Array.newInstance is used because the component type may be primitive, so an
			// Object[] could not hold the values.
			Object varArg = java.lang.reflect.Array.newInstance(typeOfVargarg, varArgCount);

			// Then add the values after the compulsory parameters as an array.
			for (int i=pTypes.length -1; i<callParameters.size(); i++) {
				Number n = callParameters.get(i);
				Object o = conform(pTypes[pTypes.length-1].getComponentType(), n);
				if (o != null) {
					// arrays can be set like this.
					Array.set(varArg, i - (pTypes.length -1), o);
				} else {
					continue nextMethod;
				}
			}
			parametersBuilder.add(varArg);

			return new MethodMatch(m, parametersBuilder.build());
		}

		return null;
	}

	/**
	 * Requires an exact parameter count. Number[] arguments go to primitive arrays, Number
	 * arguments are converted, and any other argument must have exactly the parameter's class, so
	 * subclasses do not match.
	 */
	public static MethodMatch searchForMatchingMethod(List<Method> methodNameMatches, List<?> callParameters) {
		nextMethod:
		for (Method m : methodNameMatches) {
			Class<?>[] pTypes = m.getParameterTypes();

			// does the method suit the number of parameters?
			if (pTypes.length != callParameters.size()) {
				continue;
			}

			ImmutableList.Builder<Object> parametersBuilder = ImmutableList.builder();
			for (int i=0; i<callParameters.size(); i++) {
				Object callParameter = callParameters.get(i);

				// is it possible to use the parameters?
				Object o = null;
				if (callParameter instanceof Number[]) {
					o = conformArray(pTypes[i], (Number[])callParameter);
				} else if (callParameter instanceof Number) {
					o = conform(pTypes[i], (Number)callParameter);
				} else {
					// A null argument here would throw NullPointerException on getClass().
					o = (pTypes[i] == callParameter.getClass()) ? callParameter : null;
				}

				if (o != null) {
					parametersBuilder.add(o);
				} else {
					continue nextMethod;
				}
			}

			return new MethodMatch(m, parametersBuilder.build());
		}

		return null;
	}

	/**
	 * Flattens the parameters into one list, since one variable may add several values; a null
	 * parameter adds a single NaN.
	 */
	public static List<Number> evaluateNumbers(List<FmVariable> parameters) {
		List<Number> values = Lists.newArrayList();

		for (FmVariable parameter : parameters) {
			if (parameter != null) {
				values.addAll(parameter.getCallParameters());
			} else {
				values.add(Double.NaN);
			}
		}
		return values;
	}

	public static List<Method> getMethodNameMatches(String methodName, boolean variableArguments) {
		List<Method> matches = Lists.newArrayList();

		// Only methods declared on FmScoreMath are candidates.
		for (Method m : FmScoreMath.class.getDeclaredMethods()) {
			if (m.getName().equals(methodName)) {

				// is it a function that can have variable number of arguments?
				if (variableArguments && isLastArgumentArray(m)) {
					// A method with a trailing array is added twice when variable arguments are
					// allowed, so it is tried both for varargs and for scalar matching.
					matches.add(m);
				}

				// always add the normal method matching for scalar values
				matches.add(m);
			}
		}
		return matches;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException for a method with no parameters.
	 */
	public static boolean isLastArgumentArray(Method m) {
		// a function has multiple argument if the type of the last argument is an array
		Class<?>[] pTypes = m.getParameterTypes();
		Class<?> p = pTypes[pTypes.length-1];
		return p.isArray();
	}

	/**
	 * Integer[], Double[] and Float[] targets are still filled with primitive arrays, so a method
	 * declared with a boxed array would fail at invoke.
	 */
	private static Object conformArray(Class<?> pType, Number[] nArray) {
		if ((pType == int[].class) || (pType == Integer[].class)) {
			int[] v = new int[nArray.length];
			for (int i = 0; i < nArray.length; i++) {
				v[i] = nArray[i].intValue();
			}
			return v;
		} else if ((pType == double[].class) || (pType == Double[].class)) {
			double[] v = new double[nArray.length];
			for (int i = 0; i < nArray.length; i++) {
				v[i] = nArray[i].doubleValue();
			}
			return v;
		} else if ((pType == float[].class) || (pType == Float[].class)) {
			float[] v = new float[nArray.length];
			for (int i = 0; i < nArray.length; i++) {
				v[i] = nArray[i].floatValue();
			}
			return v;
		} else {
			return null;
		}
	}

	/**
	 *
	 * @param pType parameterType to convert to
	 * @param n Number to convert from
	 * @return the converted Number or null if failed
	 */
	private static Object conform(Class<?> pType, Number n) {
		// is it possible to use the parameters?
		if ((pType == int.class) || (pType == Integer.class)) {
			return n.intValue();
		} else if ((pType == double.class) || (pType == Double.class)) {
			return n.doubleValue();
		} else if ((pType == float.class) || (pType == Float.class)) {
			return n.floatValue();
		}

		return null;
	}
}
