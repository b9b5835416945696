/*
 * Holds optional profile fields for one person and turns them into a JSON string, with fromMap
 * building an instance from string key/value pairs. fromMap recognises a fixed set of keys and
 * converts the numeric, gender and attribute values from text. toJsonString writes only the fields
 * that hold a value and returns null when none does, so callers must check for null.
 */
package com.almeren.client.android;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Demographic implements JsonConvertible {
    private DemographicTypes.Gender gender;
    private String firstName;
    private String lastName;
    /**
     * Zero means unset, because toJsonString only writes ages above zero.
     */
    private int age;
    private String provider;
    private List<Attribute> attributes;
    private String zip;
    private String education;
    private String income;
    private String relationshipStatus;
    private String ethnicity;
    /**
     * Boxed so that null can mean unset; negative values are also left out of the JSON.
     */
    private Integer children;
    private String locale;

    public Demographic() {
    }

    /**
     * Keys are matched case-sensitively and unknown keys are ignored. Each entry is set inside its
     * own try, so a bad value such as age "abc" or a gender that names no enum constant only logs
     * a warning with that key, and the other entries are still applied.
     */
    public static Demographic fromMap(HashMap<String, String> map) {
        Demographic demographic = new Demographic();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                if (entry.getKey().equals("provider")) {
                    demographic.setProvider(entry.getValue());
                } else if (entry.getKey().equals("age")) {
                    // The Integer is unboxed into the int setter; "-5" is accepted here but later
                    // dropped by toJsonString because it is not above zero.
                    demographic.setAge(Integer.valueOf(entry.getValue()));
                } else if (entry.getKey().equals("gender")) {
                    demographic.setGender(DemographicTypes.Gender.valueOf(entry.getValue()));
                } else if (entry.getKey().equals("firstName")) {
                    demographic.setFirstName(entry.getValue());
                } else if (entry.getKey().equals("lastName")) {
                    demographic.setLastName(entry.getValue());
                } else if (entry.getKey().equals("zip")) {
                    demographic.setZip(entry.getValue());
                } else if (entry.getKey().equals("education")) {
                    demographic.setEducation(entry.getValue());
                } else if (entry.getKey().equals("income")) {
                    demographic.setIncome(entry.getValue());
                } else if (entry.getKey().equals("ethnicity")) {
                    demographic.setEthnicity(entry.getValue());
                } else if (entry.getKey().equals("relationshipStatus")) {
                    demographic.setRelationshipStatus(entry.getValue());
                } else if (entry.getKey().equals("children")) {
                    demographic.setChildren(Integer.valueOf(entry.getValue()));
                } else if (entry.getKey().equals("attribute")) {
                    // The key is the singular "attribute", and its value is JSON text handed to
                    // Attribute.parseAttributes.
                    demographic.setAttributesFromJson(entry.getValue());
                } else if (entry.getKey().equals("locale")) {
                    demographic.setLocale(entry.getValue());
                }
            } catch (Exception e) {
                AgentLog.warn("PlacedAgent", String.format("Error setting Demographic - %s", entry.getKey()));
            }
        }

        return demographic;
    }

    /**
     * Each non-null field, or for age and children each in-range value, clears invalidData, so the
     * result is null only when nothing was written. Example: a demographic with only age 0 and
     * children -1 yields null, while age 30 alone yields {"age":30}.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            boolean invalidData = true;

            if (provider != null) {
                jsonObject.put("provider", provider);
                invalidData = false;
            }
            if (age > 0) {
                jsonObject.put("age", age);
                invalidData = false;
            }
            if (gender != null) {
                jsonObject.put("gender", gender);
                invalidData = false;
            }
            if (firstName != null) {
                jsonObject.put("firstName", firstName);
                invalidData = false;
            }
            if (lastName != null) {
                jsonObject.put("lastName", lastName);
                invalidData = false;
            }
            if (zip != null) {
                jsonObject.put("zip", zip);
                invalidData = false;
            }
            if (education != null) {
                jsonObject.put("education", education);
                invalidData = false;
            }
            if (income != null) {
                jsonObject.put("income", income);
                invalidData = false;
            }
            if (ethnicity != null) {
                jsonObject.put("ethnicity", ethnicity);
                invalidData = false;
            }
            if (relationshipStatus != null) {
                jsonObject.put("relationshipStatus", relationshipStatus);
                invalidData = false;
            }
            // Zero children is written; only null or negative counts are skipped.
            if (children != null && children > -1) {
                jsonObject.put("children", children);
                invalidData = false;
            }
            // An empty attribute list is still written, and on its own it keeps the result from
            // being null.
            if (attributes != null) {
                jsonObject.put("attribute", getAttributesJson());
                invalidData = false;
            }
            if (locale != null) {
                jsonObject.put("locale", locale);
                invalidData = false;
            }
            return invalidData ? null : jsonObject.toString();
        } catch (JSONException e) {
            AgentLog.error("PlacedAgent", "Failed to convert Demographic to JSON. ", e);
        }
        // a failed put still yields whatever was added so far
        return jsonObject.toString();
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(DemographicTypes.Gender gender) {
        this.gender = gender;
    }

    public void setChildren(Integer children) {
        this.children = children;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Delegates to Attribute.toJsonArray with the current list, which is null when no attributes
     * were set.
     */
    public JSONArray getAttributesJson() {
        return Attribute.toJsonArray(getAttributes());
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setRelationshipStatus(String relationshipStatus) {
        this.relationshipStatus = relationshipStatus;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Replaces any earlier list with the result of parsing the given JSON text.
     */
    public void setAttributesFromJson(String attribute) {
        this.setAttributes(Attribute.parseAttributes(attribute));
    }
}
