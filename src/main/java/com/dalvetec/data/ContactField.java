/*
 * Holds one value of a contact together with its field's type, name and id, all set once by the
 * constructor.
 */
package com.dalvetec.data;

/**
 * One value of a contact, with the definition of its field.
 */
public class ContactField {

	private String fieldType;
	private String fieldName;
	private String fieldValue;
	private String fieldId;

	public ContactField(String fieldType, String fieldName, String fieldValue, String fieldId) {
		this.fieldType = fieldType;
		this.fieldName = fieldName;
		this.fieldValue = fieldValue;
		this.fieldId = fieldId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	/**
	 * Returns only the raw value, so printing an instance shows neither the field name nor its id.
	 */
	@Override
	public String toString() {
		return fieldValue;
	}
}
