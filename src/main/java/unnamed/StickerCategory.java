/*
 * An immutable value pairing a folder name with a drawable id. CategoryAdapter reads only the
 * icon.
 */
package unnamed;

// A sticker category: the asset folder its stickers are read from and the icon the menu shows.
public class StickerCategory {
    private final String folder;
    private final int icon;

    public StickerCategory(String folder, int icon) {
        this.folder = folder;
        this.icon = icon;
    }

    public String getFolder() {
        return folder;
    }

    public int getIcon() {
        return icon;
    }
}
