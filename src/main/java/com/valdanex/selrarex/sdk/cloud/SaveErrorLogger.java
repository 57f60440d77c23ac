/*
 * A shared, stateless function object that logs the Throwable it receives at warning level through
 * Timber, with its own fixed string-table message, and returns Unit.
 */
package com.valdanex.selrarex.sdk.cloud;

import app.currency.StringTable;

import io.michaelrocks.paranoid.DeobfuscatorHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import timber.log.Timber;

public final class SaveErrorLogger extends Lambda implements Function1 {
	public static final SaveErrorLogger INSTANCE = new SaveErrorLogger();

	public SaveErrorLogger() {
		super(1);
	}

	@Override
	public Object invoke(Object p1) {
		// A non-Throwable argument fails here with ClassCastException.
		Throwable it = (Throwable) p1;
		Timber.w(it, DeobfuscatorHelper.getString(-4157892146833L, StringTable.CHUNKS));
		return Unit.INSTANCE;
	}
}
