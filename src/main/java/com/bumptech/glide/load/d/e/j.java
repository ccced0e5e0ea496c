/*
 * Decodes an animated GIF from a stream by buffering the whole stream into memory and handing it
 * to a ByteBuffer-based GIF decoder. handles checks the options flag that disables animation
 * first, and only then sniffs the stream header with the configured parsers. decode reads the
 * stream to its end and wraps the resulting byte array as a ByteBuffer for the delegate.
 */
package com.bumptech.glide.load.d.e;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class j implements ResourceDecoder<InputStream, GifDrawable> {
  private final ResourceDecoder<ByteBuffer, GifDrawable> byteBufferDecoder;
  
  private final ArrayPool arrayPool;
  
  private final List<ImageHeaderParser> parsers;
  
  public j(List<ImageHeaderParser> parsers, ResourceDecoder<ByteBuffer, GifDrawable> byteBufferDecoder, ArrayPool arrayPool) {
    this.parsers = parsers;
    this.byteBufferDecoder = byteBufferDecoder;
    this.arrayPool = arrayPool;
  }
  
  /**
   * Reads to end of stream in 16 KiB chunks; a read error is logged at warn level and becomes null
   * instead of an exception, and any bytes read before it are dropped.
   */
  private static byte[] readStream(InputStream inputStream) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(16384);
    try {
      byte[] buffer = new byte[16384];
      int read;
      while ((read = inputStream.read(buffer)) != -1)
        byteArrayOutputStream.write(buffer, 0, read); 
      byteArrayOutputStream.flush();
    } catch (IOException iOException) {
      if (Log.isLoggable("StreamGifDecoder", Log.WARN))
        Log.w("StreamGifDecoder", "Error reading data from stream", iOException); 
      return null;
    } 
    return byteArrayOutputStream.toByteArray();
  }
  
  @Override
  public final Resource<GifDrawable> decode(InputStream inputStream, int width, int height, Options options) throws IOException {
    byte[] data = readStream(inputStream);
    if (data == null) {
      // An unreadable stream gives a null result rather than a thrown IOException.
      return null;
    }
    ByteBuffer byteBuffer = ByteBuffer.wrap(data);
    return this.byteBufferDecoder.decode(byteBuffer, width, height, options);
  }
  
  @Override
  public final boolean handles(InputStream inputStream, Options options) throws IOException {
    // Short-circuits, so when animation is disabled the header is never read; any type other than
    // GIF, including an unknown one, makes this decoder decline.
    return !options.get(GifOptions.DISABLE_ANIMATION).booleanValue()
        && ImageHeaderParserUtils.getType(this.parsers, inputStream, this.arrayPool) == ImageHeaderParser.ImageType.GIF;
  }
}
