// Replacement for the GifView library: an ImageView that plays a GIF resource, decoded by Glide.
package com.cunoraz.gifview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GifView extends ImageView {
    private boolean playing;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifResource(int resId) {
        Glide.with(getContext()).asGif().load(resId).into(this);
        playing = true;
    }

    public boolean isPlaying() {
        return playing;
    }
}
