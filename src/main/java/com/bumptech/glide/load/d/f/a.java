/*
 * Transcodes a bitmap into encoded bytes by compressing it into an in-memory stream with a fixed
 * format and quality.
 */
package com.bumptech.glide.load.d.f;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;

import java.io.ByteArrayOutputStream;

public final class a implements ResourceTranscoder<Bitmap, byte[]> {
  private final Bitmap.CompressFormat compressFormat;
  
  private final int quality;
  
  public a() {
    // Only this no-argument constructor is public, so every instance encodes JPEG at quality 100.
    this(Bitmap.CompressFormat.JPEG);
  }
  
  private a(Bitmap.CompressFormat compressFormat) {
    this.compressFormat = compressFormat;
    this.quality = 100;
  }
  
  @Override
  public final Resource<byte[]> transcode(Resource<Bitmap> resource, Options options) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    resource.get().compress(this.compressFormat, this.quality, byteArrayOutputStream);
    // The input resource is released once its compressed bytes exist, so callers must not use it
    // after this call.
    resource.recycle();
    return new BytesResource(byteArrayOutputStream.toByteArray());
  }
}
