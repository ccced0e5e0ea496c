package com.bumptech.glide.load.d.f;

import java.nio.ByteBuffer;

import com.bumptech.glide.h.ByteBufferUtil;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.b.Resource;
import com.bumptech.glide.load.d.b.BytesResource;
import com.bumptech.glide.load.d.e.GifDrawable;

/**
 * Returns the GIF's encoded data as a byte array, copied from its buffer without re-encoding.
 */
public final class d implements ResourceTranscoder<GifDrawable, byte[]> {
  @Override
  public final Resource<byte[]> transcode(Resource<GifDrawable> resource, Options options) {
    ByteBuffer buffer = resource.get().getBuffer();
    return new BytesResource(ByteBufferUtil.toBytes(buffer));
  }
}
