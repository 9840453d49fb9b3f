/*
 * An ArrayList of Content items with no extra fields or methods.
 */
package com.dorvirel.genikidsmobile.data;

import java.util.ArrayList;

public class ContentList extends ArrayList<Content>{
}
