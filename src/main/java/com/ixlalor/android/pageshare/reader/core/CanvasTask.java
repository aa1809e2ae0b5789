/*
 * Makes each canvas command a Runnable whose run simply calls execute.
 */
package com.ixlalor.android.pageshare.reader.core;

public abstract class CanvasTask implements Runnable
{
    abstract void execute();

    @Override
    public void run()
    {
        execute();
    }
}
