/*
 * An immutable value object for one entry, holding an int id, an int image id, a title and a
 * target path, with equality and hashing over all four.
 */
package com.raltalia.bms.bean;

public class MallItem {

    private final int id;

    /**
     * 图片id
     */
    private final int img;
    /**
     * 标题
     */
    private final String title;
    /**
     * 目标地址
     */
    private final String path;

    public MallItem(int id, int img, String title, String path) {
        this.id = id;
        this.img = img;
        this.title = title;
        this.path = path;
    }

    public int getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public int getId() {
        return id;
    }

    /**
     * Two items are equal only when id, img, title and path all match; a null title or path
     * matches only another null, so mixed null and non-null values give false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MallItem mallItem = (MallItem) o;

        if (id != mallItem.id) return false;
        if (img != mallItem.img) return false;
        if (title != null ? !title.equals(mallItem.title) : mallItem.title != null) return false;
        return path != null ? path.equals(mallItem.path) : mallItem.path == null;
    }

    /**
     * Uses the same four fields as equals, so equal items hash alike; for id 1, img 2 and a null
     * title and path, the result goes 1, 33, 1023, then 31713.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + img;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }
}
