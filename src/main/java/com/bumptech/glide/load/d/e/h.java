/*
 * Adapts a GIF decoder into a bitmap decoder: each decode call advances the decoder by one frame
 * and wraps that frame in a pool-aware resource, so releasing the resource can return the bitmap
 * to the shared pool.
 */
package com.bumptech.glide.load.d.e;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Wraps the frame from decoder.getNextFrame() as a pool-backed bitmap resource. It accepts every input,
 * because handles always returns true.
 */
public final class h implements ResourceDecoder<com.bumptech.glide.gifdecoder.GifDecoder, Bitmap> {
  private final BitmapPool bitmapPool;

  public h(BitmapPool bitmapPool) {
    this.bitmapPool = bitmapPool;
  }
  
  @Override
  public final Resource<Bitmap> decode(com.bumptech.glide.gifdecoder.GifDecoder decoder, int width, int height, Options options) {
    // Width, height and options are unused; each call moves the decoder on by one frame.
    return BitmapResource.obtain(decoder.getNextFrame(), this.bitmapPool);
  }
  
  @Override
  public final boolean handles(com.bumptech.glide.gifdecoder.GifDecoder decoder, Options options) {
    return true;
  }
}
