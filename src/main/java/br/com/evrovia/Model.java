/*
 * Builds a shared static list of six entries, each with a fixed id, a drawable and a label read
 * from the context's string resources, and finds one by id with a linear scan; LoadModel must run
 * first, since Items stays null until then.
 */
package br.com.evrovia;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

public class Model {
	
	public static ArrayList <Item> Items;
	
	public static void LoadModel (Context c){
		Items = new ArrayList<Item>();
		Items.add(new Item(1, R.drawable.favorite, c.getString(R.string.mListFavorite)));
		Items.add(new Item(2, R.drawable.sugestaomsg, c.getString(R.string.mSugerir)));
		Items.add(new Item(3, R.drawable.config, c.getString(R.string.mConfig)));
		Items.add(new Item(4, R.drawable.avalia, c.getString(R.string.avaliar)));
		Items.add(new Item(5, R.drawable.recomend, c.getString(R.string.recomendar)));
		Items.add(new Item(6, R.drawable.about, c.getString(R.string.mAbout)));
	}
	
	public static Item GetbyId(int id) {
		Iterator<Item> iterator = Items.iterator();
		while (iterator.hasNext()) {
			Item item = iterator.next();
			if (item.Id == id) {
				return item;
			}
		}
		// Ids outside 1 to 6, such as 0 or 7, yield null.
		return null;
	}

}
