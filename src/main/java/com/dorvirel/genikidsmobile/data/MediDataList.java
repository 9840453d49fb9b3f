/*
 * Names an ArrayList of MediData so MediDataXMLHandler can return it as one type.
 */
package com.dorvirel.genikidsmobile.data;

import java.util.ArrayList;

public class MediDataList extends ArrayList<MediData>
{
}
