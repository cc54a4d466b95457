// Stand-in for ExoPlayer 2 (not served by any registry here): the data source types; MediaPlayer reads the media itself, so they carry nothing.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
