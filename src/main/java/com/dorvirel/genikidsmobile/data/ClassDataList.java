/*
 * An ArrayList of ClassData objects that adds no members of its own.
 */
package com.dorvirel.genikidsmobile.data;

import java.util.ArrayList;

public class ClassDataList extends ArrayList<ClassData> {
	
}
