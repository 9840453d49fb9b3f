/*
 * Typed ArrayList of AlbumData records; each AlbumDataXMLHandler instance fills its own.
 */
package com.dorvirel.genikidsmobile.data;

import java.util.ArrayList;

public class AlbumDataList extends ArrayList<AlbumData>{
}
