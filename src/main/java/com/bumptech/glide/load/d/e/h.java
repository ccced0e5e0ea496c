package com.bumptech.glide.load.d.e;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.b.Resource;
import com.bumptech.glide.load.b.a.BitmapPool;
import com.bumptech.glide.load.d.a.BitmapResource;

/**
 * Wraps the frame from decoder.h() as a pool-backed bitmap resource. It accepts every input,
 * because handles always returns true.
 */
public final class h implements ResourceDecoder<com.bumptech.glide.b.a, Bitmap> {
  private final BitmapPool bitmapPool;

  public h(BitmapPool bitmapPool) {
    this.bitmapPool = bitmapPool;
  }
  
  @Override
  public final Resource<Bitmap> decode(com.bumptech.glide.b.a decoder, int width, int height, Options options) {
    return BitmapResource.obtain(decoder.h(), this.bitmapPool);
  }
  
  @Override
  public final boolean handles(com.bumptech.glide.b.a decoder, Options options) {
    return true;
  }
}
