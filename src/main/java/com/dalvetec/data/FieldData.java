/*
 * Holds one field definition (id, name and type) set once in the constructor; only the id and the
 * name have getters.
 */
package com.dalvetec.data;

/**
 * One field definition of a tenant's contacts (crm_field).
 */
public class FieldData {

	private String fieldId;
	private String fieldName;
	private String fieldType;

	public FieldData(String fieldId, String fieldName, String fieldType) {
		this.fieldId = fieldId;
		this.fieldName = fieldName;
		this.fieldType = fieldType;
	}

	public String getFieldId() {
		return fieldId;
	}

	public String getFieldName() {
		return fieldName;
	}
}
