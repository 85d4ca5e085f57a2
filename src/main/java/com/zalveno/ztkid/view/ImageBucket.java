package com.zalveno.ztkid.view;

import java.util.ArrayList;
import java.util.List;

/**
 * One album (MediaStore bucket): its name, its picture count and its pictures. imageList is an
 * ArrayList, since callers pass it on as a Serializable extra.
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
