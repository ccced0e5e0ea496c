/*
 * Robolectric tests of the app's typed Glide requests and of classes in com.bumptech.glide.load.d.
 * All tests run against the pools and header parsers of one Glide instance that is built in setUp
 * and torn down after each test. decodeGif runs the GIF bytes through j. The other tests pass
 * bitmaps, drawables and that decoded GIF to the short-named classes, and they check only
 * observable results: the same bitmap back, bytes that start with the JPEG marker, or the exact
 * GIF bytes again.
 */
package com.taobao.widgetvivo.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.d.e.h;
import com.bumptech.glide.load.d.e.j;
import com.bumptech.glide.load.d.f.a;
import com.bumptech.glide.load.d.f.b;
import com.bumptech.glide.load.d.f.c;
import com.bumptech.glide.load.d.f.d;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.RequestOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/** Typed image requests, image transcoders and decoders. */
@RunWith(RobolectricTestRunner.class)
public class ImageCallsTest {
  /** A 1x1 GIF. */
  private static final byte[] GIF = {
      'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, (byte) 0xFF, 0, 0, 0, 0, 0,
      0x21, (byte) 0xF9, 4, 0, 0, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B};

  /**
   * Glide.get builds its singleton from this application.
   */
  private final Context context = RuntimeEnvironment.getApplication();
  private Glide glide;
  /**
   * Taken from the live Glide, so objects built here share its pools.
   */
  private BitmapPool bitmapPool;
  private ArrayPool arrayPool;
  private List<ImageHeaderParser> parsers;
  /**
   * Empty options, so defaults apply unless a test sets one.
   */
  private final Options options = new Options();

  @Before
  public void setUp() {
    // Created on first use; tearDown releases it, so the next test gets a new one.
    glide = Glide.get(context);
    bitmapPool = glide.getBitmapPool();
    arrayPool = glide.getArrayPool();
    parsers = glide.getRegistry().getImageHeaderParsers();
  }

  @After
  public void tearDown() {
    Glide.tearDown();
  }

  /**
   * Returns null when handles rejects the bytes under the given options. Each call gets its own
   * stream, so decode does not depend on how far handles read.
   */
  private Resource<GifDrawable> decodeGif(Options options) throws Exception {
    j decoder = new j(parsers, new ByteBufferGifDecoder(context, parsers, bitmapPool, arrayPool), arrayPool);
    if (!decoder.handles(new ByteArrayInputStream(GIF), options)) {
      return null;
    }
    return decoder.decode(new ByteArrayInputStream(GIF), 1, 1, options);
  }

  @Test
  public void requestsAreTypedAndStoredOptionsAreGlideOptions() throws Exception {
    // Starts each listener as soon as it is added, so the request manager is started without any
    // activity or fragment.
    Lifecycle lifecycle = new Lifecycle() {
      @Override
      public void addListener(LifecycleListener listener) {
        listener.onStart();
      }

      @Override
      public void removeListener(LifecycleListener listener) {
      }
    };
    // Collections::emptySet stands for a tree node with no child request managers.
    GlideRequests requests = new GlideRequests(glide, lifecycle, Collections::emptySet, context);
    assertTrue(requests.asBitmap() instanceof GlideRequest);
    assertTrue(requests.asDrawable() instanceof GlideRequest);
    assertTrue(requests.asGif() instanceof GlideRequest);
    assertTrue(requests.asFile() instanceof GlideRequest);
    assertTrue(requests.download("file:///x.png") instanceof GlideRequest);
    assertTrue(requests.load("file:///x.png") instanceof GlideRequest);

    // requestOptions is private to RequestManager, so it is read by reflection to see what was
    // stored.
    Field stored = RequestManager.class.getDeclaredField("requestOptions");
    stored.setAccessible(true);
    requests.setDefaultRequestOptions(new RequestOptions().centerCrop());
    // Plain RequestOptions go in, yet GlideOptions is what gets stored.
    assertTrue(stored.get(requests) instanceof GlideOptions);
    // The stored options keep the centerCrop transformation.
    assertTrue(((RequestOptions) stored.get(requests)).isTransformationSet());
  }

  @Test
  public void bitmapsBecomeJpegBytesOrDrawables() {
    // A 4x4 bitmap is enough, since only identity and the output header are checked.
    Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    BitmapDrawable drawable = new b(context.getResources())
        .transcode(BitmapResource.obtain(bitmap, bitmapPool), options).get();
    // The very bitmap that was passed in is wrapped, not a copy of it.
    assertSame(bitmap, drawable.getBitmap());
    byte[] jpeg = new a().transcode(BitmapResource.obtain(bitmap, bitmapPool), options).get();
    // 0xFF 0xD8 opens every JPEG stream.
    assertEquals((byte) 0xFF, jpeg[0]);
    assertEquals((byte) 0xD8, jpeg[1]);
  }

  @Test
  public void gifsDecodeFromStreamsUnlessAnimationIsOffAndGiveTheirBytes() throws Exception {
    Resource<GifDrawable> gif = decodeGif(options);
    // Turning the decoded resource back gives the input GIF byte for byte.
    assertArrayEquals(GIF, new d().transcode(gif, options).get());
    // With GifOptions.DISABLE_ANIMATION set, decodeGif returns null.
    assertNull(decodeGif(new Options().set(GifOptions.DISABLE_ANIMATION, true)));
  }

  @Test
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void drawablesBecomeBytesByTheirType() throws Exception {
    // Built from the pool and from instances of a and d, which the tests above check on their own.
    c transcoder = new c(bitmapPool, new a(), new d());
    Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    Resource<Drawable> bitmapDrawable = new SimpleResource<>(new BitmapDrawable(context.getResources(), bitmap));
    assertEquals((byte) 0xFF, transcoder.transcode(bitmapDrawable, options).get()[0]);
    // The raw cast lets a GifDrawable resource go where Resource<Drawable> is declared; the output
    // is the original GIF bytes.
    assertArrayEquals(GIF, (byte[]) transcoder.transcode((Resource) decodeGif(options), options).get());
    // A drawable of neither kind gives null instead of bytes.
    assertNull(transcoder.transcode(new SimpleResource<>(new ColorDrawable(0xFF000000)), options));
  }

  @Test
  public void gifFramesBecomeBitmaps() {
    // Frame bitmaps and arrays come from the test's pools through GifBitmapProvider.
    StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(bitmapPool, arrayPool));
    decoder.read(GIF);
    // advance moves onto the first frame; before it no frame is current.
    decoder.advance();
    Bitmap frame = new h(bitmapPool).decode(decoder, 1, 1, options).get();
    assertEquals(1, frame.getWidth());
    // The frame keeps the GIF's 1x1 size.
    assertEquals(1, frame.getHeight());
  }
}
