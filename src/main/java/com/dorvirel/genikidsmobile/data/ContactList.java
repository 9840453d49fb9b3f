/*
 * An ArrayList of Contact objects, adding no fields or methods of its own.
 */
package com.dorvirel.genikidsmobile.data;

import java.util.ArrayList;

public class ContactList extends ArrayList<Contact>{
	
}
