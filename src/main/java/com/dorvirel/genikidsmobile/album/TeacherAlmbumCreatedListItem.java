package com.dorvirel.genikidsmobile.album;

/** An album the teacher created: title, date and number of photos, as an ordered album's row. */
public class TeacherAlmbumCreatedListItem extends OrderedAlbumItem {
}
