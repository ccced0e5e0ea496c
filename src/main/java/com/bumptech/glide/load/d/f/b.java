/*
 * Turns a bitmap resource into a BitmapDrawable resource by pairing it with the given Resources in
 * a lazy drawable resource.
 */
package com.bumptech.glide.load.d.f;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.load.engine.Resource;

public final class b implements ResourceTranscoder<Bitmap, BitmapDrawable> {
  private final Resources resources;
  
  public b(Resources resources) {
    // A null Resources is rejected at construction, so transcode never runs without one.
    this.resources = Preconditions.checkNotNull(resources, "Argument must not be null");
  }
  
  @Override
  public final Resource<BitmapDrawable> transcode(Resource<Bitmap> resource, Options options) {
    return com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource.obtain(this.resources, resource);
  }
}
