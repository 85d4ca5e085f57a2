/*
 * Unchecked exception whose printStackTrace override only calls the superclass.
 */
package com.zalveno.ztkid.net;

public class KidException extends RuntimeException {
	@Override
	public void printStackTrace() {
        super.printStackTrace();
    }
	}
