package com.melsazo.mathquiz;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
