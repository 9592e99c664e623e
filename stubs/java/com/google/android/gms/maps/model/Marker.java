// Stand-in for Google Play services' map marker: its position; its info window is kept by its map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap map;
	private final LatLng position;

	public Marker(GoogleMap map, LatLng position) {
		this.map = map;
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void remove() {
		map.removeMarker(this);
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}

}
