// Stand-in for ExoPlayer 2 (not served by any registry here): constants, equal to the platform's AudioAttributes values.
package com.google.android.exoplayer2;

public final class C {
    public static final int USAGE_MEDIA = android.media.AudioAttributes.USAGE_MEDIA;
    public static final int CONTENT_TYPE_MUSIC = android.media.AudioAttributes.CONTENT_TYPE_MUSIC;
}
