/*
 * Typed ArrayList of SchoolData that SchoolDataXMLHandler fills in document order.
 */
package com.dorvirel.genikidsmobile.data;

import java.util.ArrayList;

public class SchoolDataList extends ArrayList<SchoolData>
{

}
