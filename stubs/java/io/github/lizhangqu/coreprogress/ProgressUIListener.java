/*
 * Stand-in for the coreprogress library, which no registry here serves: hears an upload's
 * progress on the main thread (see ProgressHelper).
 */
package io.github.lizhangqu.coreprogress;

public abstract class ProgressUIListener {

    public void onUIProgressStart(long totalBytes) {
    }

    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    public void onUIProgressFinish() {
    }
}
