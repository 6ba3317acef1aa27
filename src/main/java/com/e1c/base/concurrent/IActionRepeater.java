/*
 * Runs an action again after the failures it is set to retry, waiting between attempts.
 */
package com.e1c.base.concurrent;

import java.util.function.Supplier;

public interface IActionRepeater {
	/** The action; attempt counts from 1. */
	@FunctionalInterface
	interface RepeatableAction<TRes> {
		TRes get(int attempt) throws Exception;
	}

	/** Called before each retry; false stops the retries and rethrows the failure. */
	@FunctionalInterface
	interface OnNextAttempt {
		boolean onAttempt(OnNextAttemptArgs args);
	}

	class OnNextAttemptArgs {
		public final Exception exception;
		public final String name;
		public final int attempt;
		public final IActionRepeater repeater;

		public OnNextAttemptArgs(Exception exception, String name, int attempt, IActionRepeater repeater) {
			this.exception = exception;
			this.name = name;
			this.attempt = attempt;
			this.repeater = repeater;
		}
	}

	<TRes> TRes repeat(Supplier<String> name, RepeatableAction<TRes> action) throws Exception;

	<TRes> TRes runtimeRepeat(Supplier<String> name, RepeatableAction<TRes> action);
}
