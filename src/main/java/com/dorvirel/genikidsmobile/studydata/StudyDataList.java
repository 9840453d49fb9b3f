/*
 * A plain ArrayList of StudyData that StudyDataXMLHandler fills.
 */
package com.dorvirel.genikidsmobile.studydata;

import java.util.ArrayList;

public class StudyDataList extends ArrayList<StudyData> {

	public StudyDataList() {
		super();
	}

}
