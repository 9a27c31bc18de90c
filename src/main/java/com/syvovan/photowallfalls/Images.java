package com.syvovan.photowallfalls;

/**
 * 照片墙的图片地址: imageUrls for the main wall, imageUrlsFav for the favourites wall.
 */
public class Images {
	public static String[] imageUrls = new String[] {};
	public static String[] imageUrlsFav = new String[] {};
}
