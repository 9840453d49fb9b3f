/*
 * Typed ArrayList of AuthData records, filled in document order by AuthDataXMLHandler.
 */
package com.dorvirel.genikidsmobile.data;

import java.util.ArrayList;

public class AuthDataList extends ArrayList<AuthData> {

}
