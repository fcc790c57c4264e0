package br.com.evrovia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemAdapter extends ArrayAdapter<String> {

	private int resource;

	// Cada id ("1" a "6") aponta para um Item de Model, que dá o ícone e o nome da linha.
	public ItemAdapter(Context context, int resource, String[] ids) {
		super(context, resource, ids);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only a missing one is inflated, so each row's views are set
		// every time.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(resource, parent, false);
		// An id that is not a whole number makes parseInt throw NumberFormatException.
		Item item = Model.GetbyId(Integer.parseInt(getItem(position)));
		((ImageView) row.findViewById(R.id.icon)).setImageResource(item.IconFile);
		((TextView) row.findViewById(R.id.title)).setText(item.Name);
		return row;
	}
}
