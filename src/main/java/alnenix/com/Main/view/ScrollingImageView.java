/*
 * Draws one scaled bitmap, chosen from preferences, tiled across the width and scrolled left on
 * every animation frame, or mirrored to move right when the speed is negative. The constructor
 * reads the speed attribute and the image name. loadImage decodes and scales the bitmap through
 * the static loader, and onMeasure sizes the view to the scaled height. onDraw tiles from
 * scrollOffset across the clip width, then advances the offset and posts the next frame.
 * scrollOffset is static, so every instance shares one scroll position.
 */
package alnenix.com.Main.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Util.AppPrefs;

import java.util.Collections;
import java.util.List;

public class ScrollingImageView extends View {

  /**
   * Static and replaceable; loadImage decodes only through it and treats a null result as no
   * image, leaving the view blank.
   */
  public static BitmapLoader loader =
      new BitmapLoader() {
        @Override
        public Bitmap decode(Context context, int id) {
          return BitmapFactory.decodeResource(context.getResources(), id);
        }
      };

  public interface BitmapLoader {
    Bitmap decode(Context context, int id);
  }

  private float speed;
  public static float scrollOffset = 0;

  private int[] frameIndices;
  private int currentFrame = 0;
  private int frameHeight = 0;
  private Rect clipRect = new Rect();
  public List<Bitmap> bitmaps;
  private boolean animating;

  public ScrollingImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a =
        context.obtainStyledAttributes(attrs, R.styleable.ParallaxView, 0, 0);
    try {
      // The speed defaults to 10 when the attribute is absent and is multiplied by the screen
      // scale factor; for example, 10 × 1.05 gives about 10.5 pixels per frame on a 1080×1920
      // screen at density 3.
      float defaultSpeed =
          (float) (a.getDimension(R.styleable.ParallaxView_speed, 10)
              * getScaleFactor(getContext()));
      this.speed = defaultSpeed;
      String str_imageview_res = AppPrefs.getScrollingImageView(getContext());

      // Falls back to the clear1 drawable when nothing is stored and weather is in use; a disabled
      // background animation then overrides any choice.
      if (str_imageview_res.isEmpty() && Global_Value.UseWeather)
        str_imageview_res = "clear1";

      if (!AppPrefs.isBackgroundAnimation(getContext()))
        str_imageview_res = "";
      loadImage(context, str_imageview_res);

    } finally {
      // Recycled in finally so the TypedArray is released even if loading the image throws.
      a.recycle();
    }
  }


  public DisplayMetrics getDisplayMetrics3(Context context) {

    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    return displayMetrics;
  }

  public void scheduleRedraw() {
    // The flag prevents duplicate posts; onDraw keeps posting frames for as long as it stays true.
    if (!animating) {
      animating = true;
      postInvalidateOnAnimation();
    }
  }

  public void cancelRedraw() {
    if (animating) {
      animating = false;
      invalidate();
    }
  }

  public void loadImage(Context context, String imageResourceName) {
    int imageId = getResourceId(context, imageResourceName);
    Bitmap source = loader.decode(context, imageId);
    List<Bitmap> frames;

    if (source != null) {

      Matrix transform = new Matrix();
      // The bitmap height cancels out, so this is the scale factor × 1.6; 1.05 gives about 1.68.
      // It is used unless scale factor / density exceeds 1 (here 1.05 / 3 ≈ 0.35), in which case
      // the bare scale factor applies.
      float ratio = (float) (source.getHeight() * getScaleFactor(getContext()) * 1920 / 1200 / source.getHeight());
      float wideScreenRatio = (float) getScaleFactor(getContext());
      if (getScaleFactor(getContext()) / getDisplayMetrics3(getContext()).density > 1) {
        transform.postScale(wideScreenRatio, wideScreenRatio);
      } else {
        transform.postScale(ratio, ratio);
      }
      frames = Collections.singletonList(
          Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), transform, true));
      // There is a single frame, so frameIndices has one entry and currentFrame always wraps back
      // to 0.
      frameIndices = new int[]{0};
      frameHeight = frames.get(0).getHeight();
    } else {
      frames = Collections.emptyList();
    }

    bitmaps = frames;
    if (!frames.isEmpty()) {
      scheduleRedraw();
    }
  }

  public static int getResourceId(Context context, String resourceName) {
    Resources r = context.getResources();
    int id = r.getIdentifier(resourceName, "drawable", context.getPackageName());
    // getIdentifier returns 0 when the name is not found; any non-positive id is reported as 0.
    if (id <= 0) {
      return 0;
    }

    return id;
  }

  // Screen diagonal in pixels, scaled by density against a reference size
  public double getScaleFactor(Context context) {
    float density = (float) getDisplayMetrics3(context).density;
    float ScreenHeight = (float) getDisplayMetrics3(context).heightPixels;
    float ScreenWidth = (float) getDisplayMetrics3(context).widthPixels;

    // For example, at 1080×1920 and density 3 the diagonal is about 2203, and 2203 × 3 / 3 / 2094
    // is about 1.05.
    return Math.pow(Math.pow(ScreenHeight, 2) + Math.pow(ScreenWidth, 2), 0.5) * 3 / (double) density / (double) 2094;
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (!isInEditMode()) {
      super.onDraw(canvas);
      if (canvas == null || bitmaps.isEmpty()) {
        return;
      }

      canvas.getClipBounds(clipRect);
      // Moves whole frame widths out of the offset so the first tile starts within one width of
      // the left edge; for example, width 1000 and offset -1005 becomes -5.
      while (scrollOffset <= -getFrame(currentFrame).getWidth()) {
        scrollOffset += getFrame(currentFrame).getWidth();
        currentFrame = (currentFrame + 1) % frameIndices.length;
      }

      float xPos = scrollOffset;

      try {
        // Draws tiles left to right until xPos passes the clip width; a 1000 px frame at offset -5
        // on a 1080 px clip draws two tiles.
        for (int frame = 0; xPos < clipRect.width(); frame++) {
          Bitmap bitmap = getFrame((currentFrame + frame) % frameIndices.length);
          float width = bitmap.getWidth();
          canvas.drawBitmap(bitmap, flipOffset(width, xPos), 0, null);
          xPos += width;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }


      // The loop stops posting when animation is cancelled or the speed is zero; the static offset
      // keeps its last value.
      if (!animating || speed == 0) {
        return;
      }

      // The absolute value means a negative speed still moves the offset down; flipOffset handles
      // the mirroring.
      scrollOffset -= Math.abs(speed);

      postInvalidateOnAnimation();
    }
  }

  private Bitmap getFrame(int index) {
    return bitmaps.get(frameIndices[index]);
  }

  private float flipOffset(float frameWidth, float offset) {
    // Mirrors x about the clip width, so tiles appear to move to the right.
    if (speed < 0) {
      return clipRect.width() - frameWidth - offset;
    }
    return offset;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The height is the scaled bitmap's height, or 0 when no image is loaded, which collapses the
    // view.
    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), frameHeight);
  }


  public void setSpeed(float speed) {
    this.speed = speed;
    if (animating) {
      postInvalidateOnAnimation();
    }
  }
}
