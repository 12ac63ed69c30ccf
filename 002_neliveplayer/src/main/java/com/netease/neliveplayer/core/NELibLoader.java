/*
 * A single-method contract that takes a native library name and may fail to link it.
 */
package com.netease.neliveplayer.core;

public interface NELibLoader {

	/**
	 * Callers must be ready for UnsatisfiedLinkError as well as SecurityException.
	 */
	public void setPath(String libName) throws UnsatisfiedLinkError,
			SecurityException;
}
