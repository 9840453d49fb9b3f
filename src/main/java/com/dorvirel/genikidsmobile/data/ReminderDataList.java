/*
 * Names an ArrayList of ReminderData so a group of them can be passed as one type.
 */
package com.dorvirel.genikidsmobile.data;

import java.util.ArrayList;

public class ReminderDataList extends ArrayList<ReminderData>
{
}
