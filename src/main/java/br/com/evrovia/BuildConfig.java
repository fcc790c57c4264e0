package br.com.evrovia;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
