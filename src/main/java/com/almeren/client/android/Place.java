package com.almeren.client.android;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * The Place class represents a Place and its associated data.
 * Internal Use Only.
 *
 */
class Place
{		
	/** The empty place.	 */
    static final Place empty = new Place();
    
    /** The provider.	 */
    private String provider;
    /** The identifier.	 */
    private String identifier;
    /** The latitude.	 */
    private Double latitude;
    /** The longitude.	 */
    private Double longitude;
    /** The name.	 */
    private String name;
    /** The category.	 */
    private String category;
    /** The street.	 */
    private String street;
    /** The city.	 */
    private String city;
    /** The state.	 */
    private String state;
    /** The zip.	 */
    private String zip;
    /** The stable id.	 */
    private String stableId;
	
	/**
	 * Instantiates a new place.
	 */
	public Place(){
		
	}
	
	/**
	 * Converts a List of Place objects to a JSONArray.
	 *
	 * @param placesList the places list
	 * @return the JSON array, or null if the list is null or empty
	 */
	public static JSONArray toJsonArray(List<Place> placesList){
		// Returns null rather than an empty array when the list is null or empty, so callers must
		// check for null.
		JSONArray jsonArray = null;
		if(placesList != null && placesList.size() > 0) {
			jsonArray = new JSONArray();
			for(Place place : placesList) {
				// If building one place fails, that place is logged and left out, and the
				// remaining places are still added.
				try {
					JSONObject jsonObject = new JSONObject();					
					// A null getter result adds no key, because JSONObject.put with a null value
					// removes the mapping; fromJsonArray then leaves that field null.
					jsonObject.put("provider", place.getProvider());	
					jsonObject.put("identifier", place.getIdentifier());	
					// A NaN or infinite coordinate makes put throw JSONException, which drops this
					// place.
					jsonObject.put("latitude", place.getLatitude());	
					jsonObject.put("longitude", place.getLongitude());	
					jsonObject.put("name", place.getName());	
					jsonObject.put("category", place.getCategory());	
					jsonObject.put("street", place.getStreet());	
					jsonObject.put("city", place.getCity());	
					jsonObject.put("state", place.getState());	
					jsonObject.put("zip", place.getZip());	
					jsonObject.put("stableId", place.getStableId());
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					AgentLog.error("PlacedAgent", "Error creating Places JSON.", e);
				}
			}
		}
		return jsonArray;
	}
	
	/**
	 * Converts a JSON String to a List of Place objects.
	 *
	 * @param jsonStr the json str
	 * @return the list
	 */
	public static List<Place> fromJsonArray(String jsonStr){
		// Never returns null: null or empty input gives an empty list.
		List<Place> placeList = new ArrayList<Place> ();
		
		if(!TextUtils.isEmpty(jsonStr)) {
			// A JSONException on any element ends the whole parse, and the list keeps only the
			// places read before it.
			try {
			JSONArray jsonArray = new JSONArray(jsonStr);
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					JSONArray names = jsonObject.names();
					Place place = new Place();
					// names() is null for an empty object, which still yields a Place below.
					for(int x = 0; names != null && x < names.length(); x++) {
						String name = names.getString(x);
						// getString returns any value in string form, so a numeric latitude such
						// as 47.6 is read as "47.6" and parsed back below; keys not matched here
						// are ignored.
						String value = jsonObject.getString(names.getString(x));
						if(name.equals("provider")) {
							place.setProvider(value);
						}
						if(name.equals("identifier")) {
							place.setIdentifier(value);
						}
						if(name.equals("latitude")) {
							// Double.valueOf throws NumberFormatException for a non-numeric
							// string, and that exception is not caught by the JSONException
							// handler.
							place.setLatitude(Double.valueOf(value));
						}
						if(name.equals("longitude")) {
							place.setLongitude(Double.valueOf(value));
						}
						if(name.equals("name")) {
							place.setName(value);
						}
						if(name.equals("category")) {
							place.setCategory(value);
						}
						if(name.equals("street")) {
							place.setStreet(value);
						}
						if(name.equals("city")) {
							place.setCity(value);
						}
						if(name.equals("state")) {
							place.setState(value);
						}
						if(name.equals("zip")) {
							place.setZip(value);
						}
						if(name.equals("stableId")) {
							place.setStableId(value);
						}
						
					}
					// Every element yields one Place, even one with no recognised keys, whose
					// fields then stay null.
					placeList.add(place);
				}
			} catch (JSONException e) {
				AgentLog.error("PlacedAgent", "Error Parsing JSON to Places.", e);
			}
		}
		return placeList;
	}
	
	

	/**
	 * Gets the provider.
	 *
	 * @return the provider
	 */
	public String getProvider() {
		return provider;
	}

	/**
	 * Sets the latitude.
	 *
	 * @param latitude the new latitude
	 */
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Sets the provider.
	 *
	 * @param provider the new provider
	 */
	public void setProvider(String provider) {
		this.provider = provider;
	}

	/**
	 * Gets the identifier.
	 *
	 * @return the identifier
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Sets the longitude.
	 *
	 * @param longitude the new longitude
	 */
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Sets the identifier.
	 *
	 * @param identifier the new identifier
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Gets the latitude.
	 *
	 * @return the latitude
	 */
	public Double getLatitude() {
		return latitude;
	}

	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the longitude.
	 *
	 * @return the longitude
	 */
	public Double getLongitude() {
		return longitude;
	}

	/**
	 * Sets the category.
	 *
	 * @param category the new category
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the street.
	 *
	 * @param street the new street
	 */
	public void setStreet(String street) {
		this.street = street;
	}

	/**
	 * Gets the category.
	 *
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * Sets the city.
	 *
	 * @param city the new city
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Gets the street.
	 *
	 * @return the street
	 */
	public String getStreet() {
		return street;
	}

	/**
	 * Sets the state.
	 *
	 * @param state the new state
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Gets the city.
	 *
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * Sets the zip.
	 *
	 * @param zip the new zip
	 */
	public void setZip(String zip) {
		this.zip = zip;
	}

	/**
	 * Gets the state.
	 *
	 * @return the state
	 */
	public String getState() {
		return state;
	}

	/**
	 * Sets the stable id.
	 *
	 * @param stableId the new stable id
	 */
	public void setStableId(String stableId) {
		this.stableId = stableId;
	}

	/**
	 * Gets the zip.
	 *
	 * @return the zip
	 */
	public String getZip() {
		return zip;
	}

	/**
	 * Gets the stable id.
	 *
	 * @return the stable id
	 */
	public String getStableId() {
		return stableId;
	}
}
