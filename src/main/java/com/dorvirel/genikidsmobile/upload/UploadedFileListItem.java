package com.dorvirel.genikidsmobile.upload;

import android.graphics.drawable.Drawable;

/**
 * One uploaded image with its title, size and slot number.
 */
public class UploadedFileListItem {

    public Drawable drawable;
    public String title;
    public String w;
    public String h;
    public int id;
}
