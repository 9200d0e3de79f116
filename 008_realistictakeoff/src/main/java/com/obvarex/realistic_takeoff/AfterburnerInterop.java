/*
 * Reads whether an aircraft object reports an active afterburner through a public no-argument
 * isAfterburnerActive method found by reflection. The lookup runs once per runtime class and is
 * cached in a ClassValue. sample then invokes the method, and reports the aircraft as capable only
 * when a boolean-returning method exists and the call succeeds.
 */
package com.obvarex.realistic_takeoff;

import java.lang.reflect.Method;

/**
 * Optional reflective access to an aircraft's afterburner state without
 * adding it as a compile-time dependency.
 */
final class AfterburnerInterop {
	record State(boolean capable, boolean active) {
	}

	private record Access(Method active) {
	}

	private static final State NONE = new State(false, false);
	private static final ClassValue<Access> ACCESS = new ClassValue<>() {
		@Override
		protected Access computeValue(Class<?> type) {
			try {
				Method method = type.getMethod("isAfterburnerActive");
				return method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class
					? new Access(method)
					: new Access(null);
			} catch (ReflectiveOperationException | SecurityException ignored) {
				return new Access(null);
			}
		}
	};

	private AfterburnerInterop() {
	}

	static State sample(Object aircraft) {
		if (aircraft == null) {
			return NONE;
		}
		Method method = ACCESS.get(aircraft.getClass()).active();
		if (method == null) {
			return NONE;
		}
		try {
			// A null or Boolean.FALSE result counts as capable but inactive, while any failure
			// during the call falls back to NONE.
			return new State(true, Boolean.TRUE.equals(method.invoke(aircraft)));
		} catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
			return NONE;
		}
	}
}
