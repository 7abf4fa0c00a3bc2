/*
 * Mutable holder tying a control name to a field name, a string value and an untyped class object;
 * control and class type start null, while field and value start as empty strings.
 */
package br.com.telrenor.healthmapandroid.automacao;

public class CDatacontrol {
	protected Object mClassType = null;
	protected String mControl = null;
	protected String mField = "";
	protected String mValue = "";
	
	public CDatacontrol(){
		
	}

	public String getControl() {
		return mControl;
	}

	public String getField() {
		return mField;
	}

	public String getValue() {
		return mValue;
	}

	public Object getClassType() {
		return mClassType;
	}

	public void setClassType(Object pValue) {
		mClassType = pValue;
	}

	public void setControl(String pValue) {
		mControl = pValue;
	}

	public void setField(String pValue) {
		mField = pValue;
	}


	public void setValue(String pValue) {
		mValue = pValue;
	}
	
}
