/*
 * Holds three public tab identifier strings, assigned in a static initializer.
 */
package br.com.telrenor.healthmapandroid.automacao;

public class Const {
	public static String  TAB_FIRST, TAB_SECOND, 
						  TAB_THIRD;
	static {		
		TAB_FIRST = "tabfirst";
		TAB_SECOND = "tabsecond";
		TAB_THIRD = "tabthird";
		
	}
}
