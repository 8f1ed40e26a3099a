package com.lanvano.beatport.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.makeramen.RoundedDrawable;
import com.lanvano.beatport.R;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * A View which paints up to three Bitmaps. The number of images sent in defines the geometry of the layout.
 * <p/>
 * No artwork: the placeholder image is drawn with a centerCrop scaleType into the clip bounds.
 * <p/>
 * 1 or 2 artworks: the first artwork fills the whole view.
 * <pre>
 *   _____
 *  |     |
 *  |  1  |
 *  |_____|
 * </pre>
 * 3 artworks
 * <pre>
 *   _____
 *  |  | 2|
 *  |1 |--|
 *  |__| 3|
 * </pre>
 */
public class MosaicImageView extends View implements ViewTreeObserver.OnPreDrawListener {
  /**
   * Plain paint used to scale each artwork bitmap into its tile.
   */
  private final Paint paint = new Paint();
  private RoundedDrawable placeholder;
  private final Rect destRect = new Rect();
  /**
   * Holds the deferred requestImages() call when loadImages() arrives before layout; onPreDraw()
   * runs it once the view has a size.
   */
  private Runnable pendingLoad;
  /**
   * One target per tile position, reused on every load. The index given to each target is the key
   * its bitmap is stored under in bitmaps.
   */
  private final List<BitmapTarget> targets = new ArrayList<BitmapTarget>(3) {
    {
      add(new BitmapTarget(0));
      add(new BitmapTarget(1));
      add(new BitmapTarget(2));
    }
  };
  /**
   * Loaded bitmaps keyed by tile index. It is empty until the first image arrives, and while it is
   * empty draw() paints the placeholder.
   */
  private SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>(3);
  /**
   * Number of tiles to lay out. It is capped at 3 and drops by one for each failed load, which can
   * move draw() from the three-tile branch to the single-image branch.
   */
  private int imageCount;
  private int cornerRadius = 0;
  //this private field is for corner radius
  private Bitmap mask;

  /**
   * DST_IN keeps the already drawn pixels only where the mask is opaque. Drawing the rounded-rect
   * mask with this paint therefore makes everything outside the rounded corners transparent.
   */
  public static final Paint XFER_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

  static {
    XFER_PAINT.setColor(0XFF000000);
    XFER_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
  }

  public MosaicImageView(Context context) {
    super(context);
    init(null, 0);
  }

  public MosaicImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs, 0);
  }

  public MosaicImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs, defStyle);
  }

  /**
   * Reads two styled attributes: a placeholder drawable, defaulting to placeholder_playlist, and a
   * corner radius, defaulting to 0. Both drawables are wrapped by RoundedDrawable.fromDrawable and
   * cast to RoundedDrawable.
   */
  private void init(AttributeSet attrs, int defStyle) {
    final TypedArray a =
        getContext().obtainStyledAttributes(
            attrs, R.styleable.MosaicImageView, defStyle, 0);
    // Index 0: placeholder image
    if ( a.hasValue(0) ) {
      placeholder = (RoundedDrawable) RoundedDrawable.fromDrawable(a.getDrawable(
          0));
    } else {
      Drawable drawable = getResources()
          .getDrawable(R.drawable.placeholder_playlist);
      placeholder = (RoundedDrawable) RoundedDrawable.fromDrawable(drawable);
    }
    // Index 1: corner radius
    cornerRadius = a.getDimensionPixelSize(1, 0);
    if ( cornerRadius > 0 ) {
      // A positive radius puts the view on a software layer. That is the same condition under
      // which draw() applies the DST_IN corner mask.
      setLayerType(LAYER_TYPE_SOFTWARE, null);
    }
    a.recycle();
  }

  /**
   * Requests the artwork images, waiting for layout first if the view has no size yet
   */
  public void loadImages(final List<String> artworkUrls) {
    // The tile sizes requested in requestImages() come from the view's dimensions. With a zero
    // size the request is deferred to the first pre-draw that has a size.
    if ( getHeight() == 0 || getWidth() == 0 ) {
      // We're not laid out yet so wait for that.
      pendingLoad = new Runnable() {
        @Override public void run() {
          requestImages(artworkUrls);
        }
      };
      getViewTreeObserver().addOnPreDrawListener(this);
    } else {
      // We've got dimensions. Good to go.
      requestImages(artworkUrls);
    }
  }

  /**
   * Clears the old bitmaps and invalidates, so the placeholder shows while the new images load.
   * Targets with an index at or beyond the new count become inactive, so late callbacks from an
   * earlier, larger load are ignored.
   */
  private void requestImages(List<String> artworkUrls) {
    bitmaps.clear();
    invalidate();
    imageCount = Math.min(3, artworkUrls.size());
    for (int i = 0; i < targets.size(); i++) {
      targets.get(i).active = i < imageCount;
    }
    ImageSizeType sizeType;
    // The layout is based on the height. With three images the first tile is a height-by-height
    // square and the others are half that. For example, at 300x200 tile 0 is requested at 200x200
    // and tiles 1 and 2 at 100x100. With one or two images a single full-size 300x200 request is
    // made for tile 0, and a second URL is requested at half of that.
    int width = getHeight(), height = getHeight();
    if ( imageCount <= 2 ) {
      width = getWidth();
    }
    for (int i = 0; i < imageCount; i++) {
      String url = artworkUrls.get(i);
      if ( i < 1 ) {
        sizeType = ImageSizeType.resize(width, height);
      } else { //tiles are half of the over all width and height
        sizeType = ImageSizeType.resize(width / 2, height / 2);
      }
      ImageUtils.createImageRequestCreator(getContext(), url, sizeType).into(targets.get(i));
    }
  }

  /**
   * Chooses the layout from the number of bitmaps and imageCount, then masks the corners last so
   * the mask covers every layout.
   */
  @Override public void draw(@NonNull Canvas canvas) {
    super.draw(canvas);
    if ( 0 == bitmaps.size() ) {
      placeholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
      canvas.getClipBounds(destRect);
      placeholder.setBounds(destRect);
      placeholder.draw(canvas);
    } else if ( 1 == imageCount || 2 == imageCount ) {
      destRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
      // When tile 0 has failed but another has loaded, valueAt(0) draws whatever is present. For
      // example, with two URLs where the first fails, imageCount becomes 1 and the bitmap at index
      // 1 fills the view.
      drawTile(canvas, destRect, bitmaps.get(0) != null ? bitmaps.get(0) : bitmaps.valueAt(0));
    } else if ( 3 == imageCount ) {
      // Left hand square
      destRect.set(0, 0, canvas.getHeight(), canvas.getHeight());
      drawTile(canvas, destRect, bitmaps.get(0));
      // Top right rectangle
      destRect.set(canvas.getHeight(), 0, (int) (canvas.getHeight() * 1.5), canvas.getHeight() / 2);
      drawTile(canvas, destRect, bitmaps.get(1));
      // Bottom right rectangle
      destRect.set(canvas.getHeight(), canvas.getHeight() / 2, (int) (canvas.getHeight() * 1.5), canvas.getHeight());
      drawTile(canvas, destRect, bitmaps.get(2));
    }
    //mask the corners with the rounded rect bitmap
    if ( cornerRadius > 0 ) {
      canvas.drawBitmap(createMask(canvas.getWidth(), canvas.getHeight()), 0f, 0f, XFER_PAINT);
    }
  }

  /**
   * Builds the opaque rounded-rect mask on the first call and reuses it on later calls. Its size
   * is fixed by the width and height passed in on that first call.
   */
  Bitmap createMask(int width, int height) {
    if ( mask == null ) {
      mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(mask);
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(0XFF000000);
      canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
    }
    return mask;
  }

  /**
   * A missing bitmap leaves its tile blank, for example when that image is still loading. The
   * whole source bitmap is scaled into dest.
   */
  private void drawTile(Canvas canvas, Rect dest, Bitmap b) {
    if ( b != null ) {
      canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), dest, paint);
    }
  }

  /**
   * This lets us wait to perform the initial load until we have dimensions
   */
  @Override public boolean onPreDraw() {
    // Once the view has a positive size, the listener removes itself and runs the deferred load.
    // Returning true lets the current frame draw.
    final ViewTreeObserver observer = getViewTreeObserver();
    if ( observer.isAlive() ) {
      int width = getWidth(), height = getHeight();
      if ( width > 0 && height > 0 ) {
        observer.removeOnPreDrawListener(this);
        if ( null != pendingLoad ) {
          pendingLoad.run();
        }
      }
    }
    return true;
  }

  /**
   * Picasso callback for one tile. It writes into the enclosing view's bitmaps and imageCount and
   * invalidates so draw() picks up the change.
   */
  class BitmapTarget implements Target {
    private final int index;
    /**
     * Set by requestImages() for every load. A target outside the current image count drops any
     * callback that arrives for it.
     */
    private boolean active;

    public BitmapTarget(int index) {
      this.index = index;
    }

    @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
      if ( !active ) {
        return;
      }
      bitmaps.put(index, bitmap);
      invalidate();
    }

    @Override public void onBitmapFailed(Drawable drawable) {
      if ( !active ) {
        return;
      }
      imageCount--;
      invalidate();
    }

    @Override public void onPrepareLoad(Drawable drawable) {

    }
  }
}
