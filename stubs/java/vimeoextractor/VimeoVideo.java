/*
 * Stand-in for the vimeoextractor library, which no registry here serves (see VimeoExtractor):
 * a video's stream URLs by quality, such as "720p".
 */
package vimeoextractor;

import java.util.Map;

public class VimeoVideo {
    private final Map<String, String> streams;

    VimeoVideo(Map<String, String> streams) {
        this.streams = streams;
    }

    public Map<String, String> getStreams() {
        return streams;
    }
}
