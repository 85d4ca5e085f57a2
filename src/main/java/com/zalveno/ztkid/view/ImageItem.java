package com.zalveno.ztkid.view;

import java.io.Serializable;

/**
 * One picture of the device's album (a MediaStore.Images row), as listed by {@link AlbumHelper}.
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
