/*
 * Stand-in for the gallery picker library's image loader choice (RxGalleryFinal's
 * ImageLoaderType), which no registry here serves. The system picker draws its own thumbnails,
 * so the choice is only named.
 */
package engine;

public enum ImageEngine {
    GLIDE
}
