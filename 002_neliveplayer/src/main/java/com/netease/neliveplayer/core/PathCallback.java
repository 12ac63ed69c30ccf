package com.netease.neliveplayer.core;

public interface PathCallback {

	/**
	 * Callers must be ready for UnsatisfiedLinkError as well as SecurityException.
	 */
	public void setPath(String mCookie) throws UnsatisfiedLinkError,
			SecurityException;
}
