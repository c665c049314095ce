/*
 * Image-load callback for a NetworkImageView. An error shows the resource in the view's field c
 * when it is nonzero. A response that arrives immediately while field a is true is posted to the
 * view as NetworkImageView$1$1. Otherwise it shows the bitmap, or the resource in field b when
 * there is no bitmap.
 */
package com.android.volley.toolbox;

import com.android.volley.VolleyError;

class NetworkImageView$1
  implements ImageLoader.ImageListener
{
  final NetworkImageView b;
  final boolean a;

  NetworkImageView$1(NetworkImageView view, boolean deferIfImmediate)
  {
    this.b = view;
    this.a = deferIfImmediate;
  }

  @Override
  public void onErrorResponse(VolleyError error)
  {
    if (this.b.c != 0)
      this.b.setImageResource(this.b.c);
  }

  @Override
  public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate)
  {
    // Posting defers handling to the view's message queue instead of running it inside the current
    // call.
    if ((isImmediate) && (this.a))
    {
      this.b.post(new NetworkImageView$1$1(this, container));
      return;
    }
    if (container.getBitmap() != null)
    {
      this.b.setImageBitmap(container.getBitmap());
      return;
    }
    if (this.b.b != 0)
    {
      this.b.setImageResource(this.b.b);
      return;
    }
  }
}
