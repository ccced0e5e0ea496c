/*
 * Returns the encoded GIF bytes the drawable already holds, without re-encoding any frame.
 */
package com.bumptech.glide.load.d.f;

import java.nio.ByteBuffer;

import com.bumptech.glide.util.ByteBufferUtil;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public final class d implements ResourceTranscoder<GifDrawable, byte[]> {
  @Override
  public final Resource<byte[]> transcode(Resource<GifDrawable> resource, Options options) {
    ByteBuffer buffer = resource.get().getBuffer();
    // The buffer is turned into a plain byte array by the buffer helper; the input resource is not
    // recycled here.
    return new BytesResource(ByteBufferUtil.toBytes(buffer));
  }
}
