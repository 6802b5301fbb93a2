/*
 * The setters just store values for build. The size is in dp and is scaled by the display density,
 * so 50 dp at density 3 gives 150 px. Each load fills its URL's slot and decrements a shared
 * counter, and the last one calls complete, so the pictures keep URL order whatever order they
 * load in. With no URLs, build completes at once.
 */
package com.othershe.combinebitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.othershe.combinebitmap.layout.ILayoutManager;
import com.othershe.combinebitmap.listener.OnProgressListener;

/**
 * Stand-in for CombineBitmap: loads the pictures at the URLs through Glide, combines them with the
 * layout manager into one square bitmap of size dp, and sets it on the ImageView and/or hands it to
 * the listener. While loading, the ImageView shows the placeholder; a picture that fails to load
 * is replaced by the placeholder.
 */
public class CombineBitmap {

    private final Context context;
    private ILayoutManager layoutManager;
    private int size;
    private String[] urls = new String[0];
    private ImageView imageView;
    private int placeholder;
    private OnProgressListener listener;

    private CombineBitmap(Context context) {
        this.context = context;
    }

    public static CombineBitmap init(Context context) {
        return new CombineBitmap(context);
    }

    public CombineBitmap setLayoutManager(ILayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public CombineBitmap setSize(int size) {
        this.size = size;
        return this;
    }

    public CombineBitmap setUrls(String... urls) {
        this.urls = urls;
        return this;
    }

    public CombineBitmap setImageView(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    public CombineBitmap setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public CombineBitmap setOnProgressListener(OnProgressListener listener) {
        this.listener = listener;
        return this;
    }

    public void build() {
        if (listener != null) {
            listener.onStart();
        }
        if (imageView != null && placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        final int sizePx = (int) (size * context.getResources().getDisplayMetrics().density);
        final Bitmap[] bitmaps = new Bitmap[urls.length];
        final int[] pending = {urls.length};
        if (urls.length == 0) {
            complete(sizePx, bitmaps);
            return;
        }
        for (int i = 0; i < urls.length; i++) {
            final int index = i;
            Glide.with(context).asBitmap().load(urls[i]).into(new CustomTarget<Bitmap>(sizePx, sizePx) {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    done(resource);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    done(placeholder != 0 ? BitmapFactory.decodeResource(context.getResources(), placeholder) : null);
                }

                @Override
                public void onLoadCleared(Drawable placeholderDrawable) {
                }

                private void done(Bitmap bitmap) {
                    bitmaps[index] = bitmap;
                    if (--pending[0] == 0) {
                        complete(sizePx, bitmaps);
                    }
                }
            });
        }
    }

    private void complete(int sizePx, Bitmap[] bitmaps) {
        Bitmap combined = layoutManager.combineBitmap(sizePx, bitmaps);
        if (imageView != null) {
            imageView.setImageBitmap(combined);
        }
        if (listener != null) {
            listener.onComplete(combined);
        }
    }
}
