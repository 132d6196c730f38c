package com.lanvelia.global.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Transformation;

/**
 * What ImageLoader loads (drawable, bytes, file, url) and how (size, placeholders, transforms).
 */
public class ImageOptions {
  public int errorResId;
  public Drawable errorDrawable;
  public int placeholderResId;
  public Drawable placeholderDrawable;
  public int width;
  public int height;
  public boolean centerCrop;
  public Transformation<Bitmap>[] transforms;
  /** 1 loads a GIF. */
  public int type;
  public Drawable drawable;
  public byte[] bytes;
  public String filePath;
  public String url;
}
