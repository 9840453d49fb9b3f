/*
 * Typed ArrayList of ChildData entries, adding nothing beyond ArrayList itself.
 */
package com.dorvirel.genikidsmobile.data;

import java.util.ArrayList;

public class ChildDataList extends ArrayList<ChildData>{
}
