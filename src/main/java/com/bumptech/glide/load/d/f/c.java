/*
 * Encodes a drawable to bytes by dispatching on its runtime type: bitmap drawables go through the
 * bitmap transcoder and GIF drawables through the GIF transcoder, both supplied by the caller. Any
 * other drawable type produces null.
 */
package com.bumptech.glide.load.d.f;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public final class c implements ResourceTranscoder<Drawable, byte[]> {
  private final BitmapPool bitmapPool;
  
  private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
  
  private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;
  
  public c(BitmapPool bitmapPool, ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder, ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
    this.bitmapPool = bitmapPool;
    this.bitmapTranscoder = bitmapTranscoder;
    this.gifTranscoder = gifTranscoder;
  }
  
  @Override
  public final Resource<byte[]> transcode(Resource<Drawable> resource, Options options) {
    Drawable drawable = resource.get();
    if (drawable instanceof BitmapDrawable) {
      // The bitmap is wrapped in a new pool-backed resource because the bitmap transcoder takes a
      // Resource<Bitmap>, not the incoming drawable resource.
      return this.bitmapTranscoder.transcode(BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), this.bitmapPool), options);
    }
    if (drawable instanceof GifDrawable) {
      // The GIF branch passes the incoming resource itself; the double cast is needed because
      // generics forbid casting Resource<Drawable> to Resource<GifDrawable> directly, and the
      // instanceof check above guarantees the wrapped object is a GifDrawable.
      return this.gifTranscoder.transcode((Resource<GifDrawable>) (Resource) resource, options);
    }
    return null;
  }
}
