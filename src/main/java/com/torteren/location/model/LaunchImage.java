/*
 * Holds one launch-screen page: an int image resource id and its index in the sequence, both set
 * by the constructor, which takes the index first and the image second.
 */
package com.torteren.location.model;

public class LaunchImage {

    private int index;
    //启动页Image
    private int imageResource;

    public int getImageResource() {
        return imageResource;
    }

    public int getIndex() {
        return index;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public LaunchImage(int index, int image) {
        this.setImageResource(image);
        this.setIndex(index);
    }
}
