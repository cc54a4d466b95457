// Stand-in for ExoPlayer 2 (not served by any registry here): the default data source factory; MediaPlayer reads the media itself, so it carries nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
