/*
 * Stand-in for the vimeoextractor library, which no registry here serves (see VimeoExtractor).
 */
package vimeoextractor;

public interface OnVimeoExtractionListener {
    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}
