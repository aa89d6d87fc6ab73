// Stand-in for this project (whc.synnwang.com): stands for Google Play services' Task.
// Written from the app's calls only: a task that is already complete when handed out.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    /** The result, or the failure thrown as exceptionType when it is one. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
