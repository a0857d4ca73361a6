/*
 * An immutable pair of drawable resource ids. Both are set once in the constructor and only read
 * afterwards.
 */
package unnamed;

// One entry of the editor's frame list: the thumbnail the list shows and the frame drawn over the photo.
public class FrameItem {
    private final int thumbRes;
    private final int frameRes;

    public FrameItem(int thumbRes, int frameRes) {
        this.thumbRes = thumbRes;
        this.frameRes = frameRes;
    }

    public int getThumbRes() {
        return thumbRes;
    }

    public int getFrameRes() {
        return frameRes;
    }
}
