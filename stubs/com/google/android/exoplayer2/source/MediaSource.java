// Stand-in for ExoPlayer 2 (not served by any registry here): a media source; here it only carries the Uri the player opens.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    Uri getUri();
}
