/*
 * Loads an image into an ImageView through Glide from a single ImageOptions description. The
 * display method turns the error, placeholder, size, crop and transformation settings into
 * RequestOptions. It picks a GIF or a plain drawable pipeline and can wrap a caller's listener. It
 * then chooses one load source by fixed priority and starts the request. The two shorter overloads
 * only fill in null for the transformation and the listener. A shared instance comes from
 * getInstance.
 */
package com.lanvelia.global.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.lanvelia.global.GlideManager;
import com.lanvelia.global.util.LogUtil;

import java.io.File;

public class ImageLoader {
  /**
   * The holder class is initialized only on the first getInstance call, so the shared ImageLoader
   * is created lazily by the JVM's class-initialization rules.
   */
  public static class InstanceHolder {
    public static ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
      return INSTANCE;
    }
  }

  public static ImageLoader getInstance() {
    return InstanceHolder.getInstance();
  }

  public ImageLoader() {

  }


  public void display(Context context, ImageView imageView, ImageOptions options) {
    display(context, imageView, options, null);
  }

  public void display(Context context, ImageView imageView, ImageOptions options,
      BitmapTransformation transformation) {
    display(context, imageView, options, transformation, null);
  }

  public void display(Context context, ImageView imageView, ImageOptions options,
      BitmapTransformation transformation, final RequestListener listener) {
    // Glide refuses to start a load for a destroyed Activity, so finishing or destroyed hosts
    // return early and nothing is loaded.
    if (context instanceof Activity && ((Activity) context).isFinishing()) {
      return;
    }
    if (context instanceof Activity && ((Activity) context).isDestroyed()) {
      return;
    }

    if (imageView == null) {
      return;
    }

    RequestOptions requestOptions = new RequestOptions();
    // A resource id of 0 means unset. A set id takes priority over the drawable, and the same rule
    // applies to placeholders below.
    if (options.errorResId != 0) {
      requestOptions = requestOptions.error(options.errorResId);
    } else if (options.errorDrawable != null) {
      requestOptions = requestOptions.error(options.errorDrawable);
    }

    if (options.placeholderResId != 0) {
      requestOptions = requestOptions.placeholder(options.placeholderResId);
    } else if (options.placeholderDrawable != null) {
      requestOptions = requestOptions.placeholder(options.placeholderDrawable);
    }

    // A width with no positive height requests a square. For example, width 200 and height 0
    // become an override of 200 by 200. A width of 0 or less skips resizing entirely.
    if (options.width > 0) {
      if (options.height > 0) {
        requestOptions = requestOptions.override(options.width, options.height);
      } else {
        requestOptions = requestOptions.override(options.width);
      }
    }

    if (options.centerCrop) {
      requestOptions = requestOptions.centerCrop();
    }

    if (transformation != null) {
      requestOptions = requestOptions.transform(transformation);
    }

    if (options.transforms != null) {
      requestOptions = requestOptions.transforms(options.transforms);
    }

    RequestBuilder requestBuilder;
    // Type 1 decodes as an animated GIF with a 100 ms cross-fade. Any other type loads a generic
    // drawable with Glide's default transition.
    if (options.type == 1) {
      DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder(100).setCrossFadeEnabled(true).build();
      requestBuilder = GlideManager.with(context).asGif().transition(DrawableTransitionOptions.with(factory));
    } else {
      requestBuilder = GlideManager.with(context).asDrawable();
    }

    if (listener != null) {
      // The wrapper only forwards both callbacks. Returning true from the caller's listener tells
      // Glide the event was handled, and Glide then skips its own handling of the target.
      requestBuilder = requestBuilder.addListener(new RequestListener() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target,
            boolean isFirstResource) {
          return listener.onLoadFailed(e, model, target, isFirstResource);
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target,
            DataSource dataSource, boolean isFirstResource) {
          return listener.onResourceReady(resource, model, target, dataSource, isFirstResource);
        }
      });
    }

    RequestBuilder loadBuilder;
    // The source is chosen in this order: drawable, bytes, a file that exists on disk, URL,
    // placeholder resource. For example, a filePath whose file is missing plus a non-empty url
    // loads the url.
    if (options.drawable != null) {
      loadBuilder = requestBuilder.load(options.drawable);
    } else if (options.bytes != null) {
      loadBuilder = requestBuilder.load(options.bytes);
    } else if (!TextUtils.isEmpty(options.filePath) && new File(options.filePath).exists()) {
      loadBuilder = requestBuilder.load(new File(options.filePath));
    } else if (!TextUtils.isEmpty(options.url)) {
      loadBuilder = requestBuilder.load(options.url);
    } else if (options.placeholderResId != 0){
      loadBuilder = requestBuilder.load(options.placeholderResId);
    } else {
      // No source at all: the ImageView is left untouched, so it keeps whatever it showed before.
      LogUtil.warn("ImageLoader", "load resource null");
      return;
    }
    loadBuilder.apply(requestOptions).into(imageView);
  }
}
