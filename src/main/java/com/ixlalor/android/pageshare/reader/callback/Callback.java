/*
 * Interface through which an operation reports back: a result Intent, a cancellation, an error
 * message, a join warning or a finish call.
 */
package com.ixlalor.android.pageshare.reader.callback;

import android.content.Intent;

public interface Callback {

	public void onResult(Intent result);

	public void onCancel();

	public void onError(String error);

	public void onJoinWarning();

	public void onFinish();
}
