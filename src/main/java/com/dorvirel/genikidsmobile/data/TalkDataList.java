/*
 * Typed ArrayList of TalkData that TalkDataXMLHandler fills in document order.
 */
package com.dorvirel.genikidsmobile.data;

import java.util.ArrayList;

public class TalkDataList extends ArrayList<TalkData>
{

}
