/*
 * An ArrayList of FileData objects with no fields or methods of its own.
 */
package com.dorvirel.genikidsmobile.data;

import java.util.ArrayList;

public class FileDataList extends ArrayList<FileData> {
}
