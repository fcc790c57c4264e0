/*
 * Holds one entry's numeric id, drawable resource id and text label.
 */
package br.com.evrovia;

public class Item {
	
	public int Id;
	public int IconFile;
	public String Name;
	
	public Item(int id, int iconFile, String name) {
		this.Id = id;
		this.IconFile = iconFile;
		this.Name = name;
	}

}
