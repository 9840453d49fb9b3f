/*
 * An ArrayList of InstData objects that declares no members of its own.
 */
package com.dorvirel.genikidsmobile.data;

import java.util.ArrayList;

public class InstDataList extends ArrayList<InstData> {
}
