package com.obvovik.xiaoyulian;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
