/*
 * Contract for loading the image at a path into an ImageView, with the file's extension passed as
 * well.
 */
package app.browser;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(String imagePath, ImageView imageView,String extension);
}
